/*
 * Builds and drives the application's main window: one shared frame that holds a list of PDF
 * templates, takes PDF, ZPL text, ZIP or image files from a file chooser or by drag and drop, and
 * shows the selected template's pages, cuts and images. The selected entry of the template list is
 * the hub. Choosing one binds the cut and image models to it, rebuilds the preview pages and
 * enables the controls, and any change to those models writes the whole template list back to
 * storage. A loaded file is read into the selected template on a worker thread and rendered, then
 * cut at once if the first tab is showing and enabled. A side tab starts and stops a file-watch
 * service, whose log and error events arrive through named event handlers. The print-or-export
 * choice and the selected template index are saved at close and restored on open, and windowOpened
 * loads the templates before it reselects the saved index.
 */
package zaldetra.components;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.concurrent.EventManager;
import juno.util.Dates;
import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

import zaldetra.components.commons.DragAndDrop;
import zaldetra.components.commons.HintManager;
import zaldetra.components.commons.Toast;
import zaldetra.config.AppConfigs;
import zaldetra.db.Pref;
import zaldetra.lang.Lang;
import zaldetra.model.NodesModel;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;
import zaldetra.pdf.PdfHandler;
import zaldetra.services.ThreadError;
import zaldetra.services.WatchFiles;
import zaldetra.storage.AppPref;
import zaldetra.utils.AppLicense;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Sys;
import zaldetra.utils.Utils;
import zaldetra.utils.ZipUtil;
import zaldetra.utils.ZplViewer;

/**
 * The constructor is private, so the only way to get the frame is getInstance, which keeps one
 * window and one set of models for the whole run.
 */
public class MainFrame extends JFrame {
    /**
     * Stays null until the first getInstance call, then holds the same frame for every later
     * caller.
     */
    private static MainFrame instance;

    /**
     * Raw model behind listViewTemplates. The casts in cerrarPdfs and getTemplateSelected expect
     * it to hold only PdfTemplate objects. cargarPlantillas refills it, newTemplate adds to it and
     * deleteTemplate removes from it.
     */
    DefaultListModel listModelTemplates = new DefaultListModel();
    /**
     * Cut and image data of the selected template. Its cuts and images sub-models back the two
     * navigator lists, panelPdf draws from it, and layersListener saves all templates on every
     * change to it.
     */
    NodesModel nodes = new NodesModel();
    /**
     * Accepts dropped files only while updateUI keeps it active, which it does only while a
     * template is selected.
     */
    DropTarget dropTarget;

    /**
     * Field initializers such as panelPdf, arrastrarArchivo, layersListener and watchFiles run
     * before this body, so all of them exist here even though they are declared further down.
     * initComponents must still come first, because panelDiseno, the lists and the labels are
     * created there.
     */
    private MainFrame() {
        initComponents();
        panelPdf.setOpaque(false);
        // panelPdf is added in code because it is an anonymous subclass built outside
        // initComponents. It fills the center of the second tab.
        panelDiseno.add(panelPdf, BorderLayout.CENTER);
        listViewTemplates.setModel(listModelTemplates);
        // From here on, every add, remove or change on nodes makes layersListener write the full
        // template list to storage.
        nodes.addListDataListener(layersListener);
        panelPdf.setModel(nodes);
        listViewCuts.setModel(nodes.cuts);
        listViewImgs.setModel(nodes.images);
        // Files dropped anywhere on the frame go to arrastrarArchivo, which passes each one to
        // setFileAsync.
        dropTarget = new DropTarget(this, arrastrarArchivo);
        // Replaces the icon that initComponents gave this label with the one resolved through
        // Lang.getIcon.
        lblArrastreArchivo.setIcon(Lang
                .getIcon("main_arrastre.png"));
        // The ZPL viewer entry is shown only when Log.isDebug is true.
        menuZplViewer.setVisible(Log.isDebug());
        // The print option and its icon are shown only on Windows. Elsewhere only the export
        // option is visible.
        rbtnImprimir.setVisible(SystemUtils.IS_OS_WINDOWS);
        lblToPrint.setVisible(SystemUtils.IS_OS_WINDOWS);
        // Runs last, so no event handler can fire before every component and model is wired.
        registerReceivers();
    }

    /**
     * Builds the frame on the first call and returns the same object after that.
     */
    public static MainFrame getInstance() {
        if (instance == null) {
            instance = new MainFrame();
        }
        return instance;
    }

    /**
     * Subscribes to the event channel named "MyHandler". Each name below maps an event from
     * another part of the program to a method of this frame, so services can log, report errors or
     * refresh the window without holding a reference to it.
     */
    private void registerReceivers() {
        EventManager receiver = EventManager.get("MyHandler");
        // The event value is a ThreadError. Its message is logged first. The watch service is
        // stopped before the modal error dialog appears, so the Start and Stop buttons already
        // show the stopped state while the user reads the error.
        receiver.on("Services.error", evt -> {
            ThreadError e = evt.getValue();
            log("Error " + e.getMessage() + "\n");
            if (e.stopService) {
                stop();
            }
            JOptionPane.showMessageDialog(rootPane, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        });
        // The value is passed straight to log, which adds the timestamp and a trailing line break.
        receiver.on("Services.log", evt -> log(evt.getValue()));
        // Lets other code ask for a refresh of the license labels and the enabled state of the
        // controls.
        receiver.on("MainFrame.updateUI", v -> updateUI());
        receiver.on("MainFrame.focus", v -> SwingUtil.frameFocus(this));
    }

    @Override
    public java.awt.Image getIconImage() {
        return Toolkit.getDefaultToolkit()
                .getImage(ClassLoader.getSystemResource("zaldetra/img/logo_48.png"));
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        popupMenuCuts = new javax.swing.JPopupMenu();
        menuItemEditCut = new javax.swing.JMenuItem();
        menuItemDeleteCut = new javax.swing.JMenuItem();
        menuItemDuplicateCutDown = new javax.swing.JMenuItem();
        popupMenuImgs = new javax.swing.JPopupMenu();
        menuItemEditImg = new javax.swing.JMenuItem();
        menuItemDeleteImg = new javax.swing.JMenuItem();
        menuItemGraphicsImg = new javax.swing.JMenuItem();
        rootPanel = new javax.swing.JPanel();
        container = new javax.swing.JSplitPane();
        panelIzquierdo = new javax.swing.JPanel();
        tabPaneTemplates = new javax.swing.JTabbedPane();
        templatesPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        listViewTemplates = new javax.swing.JList<>();
        btnEditPlantilla = new javax.swing.JButton();
        btnDelPlantilla = new javax.swing.JButton();
        btnAddPlantilla = new javax.swing.JButton();
        panelServices = new javax.swing.JPanel();
        btnStop = new javax.swing.JButton();
        btnStart = new javax.swing.JButton();
        scrollPaneLog = new javax.swing.JScrollPane();
        txtLog = new javax.swing.JTextArea();
        tabPaneNavigator = new javax.swing.JTabbedPane();
        panelCuts = new javax.swing.JScrollPane();
        listViewCuts = new javax.swing.JList<>();
        panelImgs = new javax.swing.JScrollPane();
        listViewImgs = new javax.swing.JList<>();
        tabPanel = new javax.swing.JTabbedPane();
        panelCut = new javax.swing.JPanel();
        lblAdmArchivos = new javax.swing.JLabel();
        lblArrastreArchivo = new javax.swing.JLabel();
        rbtnExportar = new javax.swing.JRadioButton();
        rbtnImprimir = new javax.swing.JRadioButton();
        lblAccion = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        lblToPrint = new javax.swing.JLabel();
        panelDiseno = new javax.swing.JPanel();
        btbPane = new javax.swing.JPanel();
        lblLicense = new javax.swing.JLabel();
        lblBuy = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        menuFile = new javax.swing.JMenu();
        menuItemOpenFile = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        menuItemSettingsExport = new javax.swing.JMenuItem();
        menuSettingsImport = new javax.swing.JMenu();
        menuItemSettingsImport = new javax.swing.JMenuItem();
        menuItemSettingsImportWeb = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        menuZplViewer = new javax.swing.JMenuItem();
        menuItemExit = new javax.swing.JMenuItem();
        menuImprimir = new javax.swing.JMenu();
        menuItemToPrint = new javax.swing.JMenuItem();
        menuHelp = new javax.swing.JMenu();
        menuItemTutorial = new javax.swing.JMenuItem();
        menuItemAbout = new javax.swing.JMenuItem();
        menuBuyConsumable = new javax.swing.JMenu();

        menuItemEditCut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        // One resource bundle supplies every visible text. ResourceBundle.getString throws
        // MissingResourceException for an absent key, so a missing key stops the frame from being
        // built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        menuItemEditCut.setText(bundle.getString("MainFrame.menuItemEditCut.text")); // NOI18N
        menuItemEditCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemEditCutActionPerformed(evt);
            }
        });
        popupMenuCuts.add(menuItemEditCut);

        menuItemDeleteCut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        menuItemDeleteCut.setText(bundle.getString("MainFrame.menuItemDeleteCut.text")); // NOI18N
        menuItemDeleteCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDeleteCutActionPerformed(evt);
            }
        });
        popupMenuCuts.add(menuItemDeleteCut);

        menuItemDuplicateCutDown.setText(bundle.getString("MainFrame.menuItemDuplicateCutDown.text")); // NOI18N
        menuItemDuplicateCutDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDuplicateCutDownActionPerformed(evt);
            }
        });
        popupMenuCuts.add(menuItemDuplicateCutDown);

        menuItemEditImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        menuItemEditImg.setText(bundle.getString("MainFrame.menuItemEditImg.text")); // NOI18N
        menuItemEditImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemEditImgActionPerformed(evt);
            }
        });
        popupMenuImgs.add(menuItemEditImg);

        menuItemDeleteImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        menuItemDeleteImg.setText(bundle.getString("MainFrame.menuItemDeleteImg.text")); // NOI18N
        menuItemDeleteImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDeleteImgActionPerformed(evt);
            }
        });
        popupMenuImgs.add(menuItemDeleteImg);

        menuItemGraphicsImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/icon_settings_16.png"))); // NOI18N
        menuItemGraphicsImg.setText(bundle.getString("MainFrame.menuItemGraphicsImg.text")); // NOI18N
        menuItemGraphicsImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemGraphicsImgActionPerformed(evt);
            }
        });
        popupMenuImgs.add(menuItemGraphicsImg);

        // Closing the window ends the JVM. The windowClosing listener below runs first, so state
        // is saved and the cache is cleared before exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(bundle.getString("MainFrame.title")); // NOI18N
        setIconImage(getIconImage());
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // The content pane uses a card layout with a single card, rootPanel, added under "card2".
        getContentPane().setLayout(new java.awt.CardLayout());

        rootPanel.setLayout(new java.awt.BorderLayout());

        // The left pane starts 310 pixels wide. One-touch arrows let the user collapse it.
        container.setDividerLocation(310);
        container.setOneTouchExpandable(true);

        panelIzquierdo.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(251, 251, 251)));

        tabPaneTemplates.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, java.awt.Color.lightGray));

        jScrollPane1.setBorder(null);

        // Selection changes in the template list drive the whole window through
        // listViewTemplatesValueChanged.
        listViewTemplates.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                listViewTemplatesValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(listViewTemplates);

        btnEditPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        // Edit and delete start disabled. updateUI enables them once a template is selected.
        btnEditPlantilla.setEnabled(false);
        btnEditPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEditPlantillaActionPerformed(evt);
            }
        });

        btnDelPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        btnDelPlantilla.setEnabled(false);
        btnDelPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDelPlantillaActionPerformed(evt);
            }
        });

        btnAddPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/add_16.png"))); // NOI18N
        btnAddPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddPlantillaActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout templatesPanelLayout = new javax.swing.GroupLayout(templatesPanel);
        templatesPanel.setLayout(templatesPanelLayout);
        templatesPanelLayout.setHorizontalGroup(
            templatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
            .addGroup(templatesPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(btnEditPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(btnDelPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(btnAddPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(4, 4, 4))
        );
        templatesPanelLayout.setVerticalGroup(
            templatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, templatesPanelLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(templatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(btnEditPlantilla)
                    .addComponent(btnDelPlantilla)
                    .addComponent(btnAddPlantilla))
                .addGap(2, 2, 2)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE))
        );

        tabPaneTemplates.addTab(bundle.getString("MainFrame.templatesPanel.TabConstraints.tabTitle"), templatesPanel); // NOI18N

        btnStop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/stop_24.png"))); // NOI18N
        btnStop.setToolTipText(bundle.getString("MainFrame.btnStop.toolTipText")); // NOI18N
        // Stop starts disabled because the watch service is not running at startup. start and stop
        // flip the two buttons so that only one is enabled at a time.
        btnStop.setEnabled(false);
        btnStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        });

        btnStart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/play_24.png"))); // NOI18N
        btnStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });

        scrollPaneLog.setBorder(null);

        txtLog.setColumns(20);
        txtLog.setRows(5);
        // The initial text comes from the bundle. start clears it before the first log line.
        txtLog.setText(bundle.getString("MainFrame.txtLog.text")); // NOI18N
        scrollPaneLog.setViewportView(txtLog);

        javax.swing.GroupLayout panelServicesLayout = new javax.swing.GroupLayout(panelServices);
        panelServices.setLayout(panelServicesLayout);
        panelServicesLayout.setHorizontalGroup(
            panelServicesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelServicesLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(panelServicesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneLog, javax.swing.GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
                    .addGroup(panelServicesLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnStop)
                        .addGap(4, 4, 4)
                        .addComponent(btnStart)
                        .addGap(4, 4, 4)))
                .addGap(0, 0, 0))
        );
        panelServicesLayout.setVerticalGroup(
            panelServicesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelServicesLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(scrollPaneLog, javax.swing.GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE)
                .addGap(4, 4, 4)
                .addGroup(panelServicesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btnStart)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelServicesLayout.createSequentialGroup()
                        .addComponent(btnStop)
                        .addGap(4, 4, 4))))
        );

        tabPaneTemplates.addTab(bundle.getString("MainFrame.panelServices.TabConstraints.tabTitle"), panelServices); // NOI18N

        tabPaneNavigator.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, java.awt.Color.lightGray));

        panelCuts.setBorder(null);

        listViewCuts.setBackground(new java.awt.Color(238, 238, 238));
        // A press selects the row under the mouse and may open the popup. A double click, handled
        // separately, opens the editor on the row the press already selected.
        listViewCuts.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listViewCutsMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                listViewCutsMousePressed(evt);
            }
        });
        panelCuts.setViewportView(listViewCuts);

        tabPaneNavigator.addTab(bundle.getString("MainFrame.panelCuts.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/cut_16.png")), panelCuts); // NOI18N

        panelImgs.setBorder(null);

        listViewImgs.setBackground(new java.awt.Color(238, 238, 238));
        listViewImgs.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listViewImgsMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                listViewImgsMousePressed(evt);
            }
        });
        panelImgs.setViewportView(listViewImgs);

        tabPaneNavigator.addTab(bundle.getString("MainFrame.panelImgs.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/image_16.png")), panelImgs); // NOI18N

        javax.swing.GroupLayout panelIzquierdoLayout = new javax.swing.GroupLayout(panelIzquierdo);
        panelIzquierdo.setLayout(panelIzquierdoLayout);
        panelIzquierdoLayout.setHorizontalGroup(
            panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelIzquierdoLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(tabPaneTemplates, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(tabPaneNavigator, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );
        panelIzquierdoLayout.setVerticalGroup(
            panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelIzquierdoLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(tabPaneTemplates)
                .addGap(0, 0, 0)
                .addComponent(tabPaneNavigator, javax.swing.GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabPaneTemplates.getAccessibleContext().setAccessibleName(bundle.getString("MainFrame.tabPaneTemplates.AccessibleContext.accessibleName")); // NOI18N

        container.setLeftComponent(panelIzquierdo);

        tabPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(251, 251, 251)));
        // The handler is empty, so switching tabs never renders or cuts by itself.
        tabPanel.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabPanelStateChanged(evt);
            }
        });

        panelCut.setBackground(java.awt.Color.white);

        lblAdmArchivos.setFont(new java.awt.Font("Arial", 1, 18)); // NOI18N
        lblAdmArchivos.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblAdmArchivos.setText(bundle.getString("MainFrame.lblAdmArchivos.text")); // NOI18N

        lblArrastreArchivo.setFont(new java.awt.Font("Segoe UI", 0, 12)); // NOI18N
        lblArrastreArchivo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblArrastreArchivo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/main_arrastre.png"))); // NOI18N
        lblArrastreArchivo.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblArrastreArchivo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblArrastreArchivo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Clicking the drop area works like File > Open.
        lblArrastreArchivo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblArrastreArchivoMouseClicked(evt);
            }
        });

        // The group makes print and export mutually exclusive, so exactly one of them is selected
        // at a time and formWindowClosing can store the choice as 0 or 1.
        buttonGroup1.add(rbtnExportar);
        // Selection is set before the item listener is attached at the next step. This initial
        // default therefore does not write AppPref.
        rbtnExportar.setSelected(true);
        rbtnExportar.setText(bundle.getString("MainFrame.rbtnExportar.text")); // NOI18N
        rbtnExportar.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnExportarItemStateChanged(evt);
            }
        });

        buttonGroup1.add(rbtnImprimir);
        rbtnImprimir.setText(bundle.getString("MainFrame.rbtnImprimir.text")); // NOI18N
        rbtnImprimir.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnImprimirItemStateChanged(evt);
            }
        });

        lblAccion.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblAccion.setText(bundle.getString("MainFrame.lblAccion.text")); // NOI18N

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/pdf-file-32.png"))); // NOI18N
        jLabel1.setText(bundle.getString("MainFrame.jLabel1.text")); // NOI18N

        lblToPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/printer_32.png"))); // NOI18N

        javax.swing.GroupLayout panelCutLayout = new javax.swing.GroupLayout(panelCut);
        panelCut.setLayout(panelCutLayout);
        panelCutLayout.setHorizontalGroup(
            panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelCutLayout.createSequentialGroup()
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelCutLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblAdmArchivos, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(panelCutLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(panelCutLayout.createSequentialGroup()
                                        .addComponent(lblToPrint)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(rbtnImprimir))
                                    .addGroup(panelCutLayout.createSequentialGroup()
                                        .addComponent(jLabel1)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(rbtnExportar))
                                    .addComponent(lblAccion))
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(panelCutLayout.createSequentialGroup()
                        .addGap(76, 76, 76)
                        .addComponent(lblArrastreArchivo, javax.swing.GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)))
                .addContainerGap())
        );
        panelCutLayout.setVerticalGroup(
            panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelCutLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblAdmArchivos)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblAccion)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(rbtnExportar)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(rbtnImprimir)
                    .addComponent(lblToPrint))
                .addGap(24, 24, 24)
                .addComponent(lblArrastreArchivo)
                .addContainerGap(232, Short.MAX_VALUE))
        );

        // Tab index 0. esCorte treats this tab as cut mode.
        tabPanel.addTab(bundle.getString("MainFrame.panelCut.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/cut_16_2.png")), panelCut); // NOI18N

        panelDiseno.setLayout(new java.awt.BorderLayout());
        // Tab index 1, which holds panelPdf. abrirDiseno switches to it by index.
        tabPanel.addTab(bundle.getString("MainFrame.panelDiseno.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/eye_16.png")), panelDiseno); // NOI18N

        container.setRightComponent(tabPanel);

        rootPanel.add(container, java.awt.BorderLayout.CENTER);

        lblLicense.setFont(new java.awt.Font("Trebuchet MS", 0, 14)); // NOI18N
        lblLicense.setForeground(new java.awt.Color(227, 124, 33));
        lblLicense.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/key_16.png"))); // NOI18N
        lblLicense.setText(bundle.getString("MainFrame.lblLicense.text")); // NOI18N
        lblLicense.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblLicense.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lblLicenseMousePressed(evt);
            }
        });

        lblBuy.setFont(new java.awt.Font("Trebuchet MS", 0, 14)); // NOI18N
        lblBuy.setForeground(new java.awt.Color(69, 90, 100));
        lblBuy.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/credit_card_24.png"))); // NOI18N
        lblBuy.setText(bundle.getString("MainFrame.lblBuy.text")); // NOI18N
        lblBuy.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblBuy.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lblBuyMousePressed(evt);
            }
        });

        javax.swing.GroupLayout btbPaneLayout = new javax.swing.GroupLayout(btbPane);
        btbPane.setLayout(btbPaneLayout);
        btbPaneLayout.setHorizontalGroup(
            btbPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(btbPaneLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(lblLicense)
                .addGap(12, 12, 12)
                .addComponent(lblBuy)
                .addContainerGap(757, Short.MAX_VALUE))
        );
        btbPaneLayout.setVerticalGroup(
            btbPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, btbPaneLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(btbPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lblBuy)
                    .addComponent(lblLicense))
                .addGap(2, 2, 2))
        );

        rootPanel.add(btbPane, java.awt.BorderLayout.PAGE_END);

        getContentPane().add(rootPanel, "card2");

        jMenuBar1.setBackground(java.awt.Color.black);
        jMenuBar1.setForeground(new java.awt.Color(255, 255, 255));
        jMenuBar1.setMargin(new java.awt.Insets(4, 4, 4, 4));

        menuFile.setText(bundle.getString("MainFrame.menuFile.text")); // NOI18N

        // Ctrl+O. The same handler also serves the drop-area label and the open button of
        // panelPdf.
        menuItemOpenFile.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemOpenFile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/open_file-24.png"))); // NOI18N
        menuItemOpenFile.setText(bundle.getString("MainFrame.menuItemOpenFile.text")); // NOI18N
        menuItemOpenFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemOpenFileActionPerformed(evt);
            }
        });
        menuFile.add(menuItemOpenFile);

        menuFile.add(jSeparator1);

        menuItemSettingsExport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_E, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemSettingsExport.setText(bundle.getString("MainFrame.menuItemSettingsExport.text")); // NOI18N
        menuItemSettingsExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsExportActionPerformed(evt);
            }
        });
        menuFile.add(menuItemSettingsExport);

        menuSettingsImport.setText(bundle.getString("MainFrame.menuSettingsImport.text")); // NOI18N

        menuItemSettingsImport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemSettingsImport.setText(bundle.getString("MainFrame.menuItemSettingsImport.text")); // NOI18N
        menuItemSettingsImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsImportActionPerformed(evt);
            }
        });
        menuSettingsImport.add(menuItemSettingsImport);

        menuItemSettingsImportWeb.setText(bundle.getString("MainFrame.menuItemSettingsImportWeb.text")); // NOI18N
        menuItemSettingsImportWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsImportWebActionPerformed(evt);
            }
        });
        menuSettingsImport.add(menuItemSettingsImportWeb);

        menuFile.add(menuSettingsImport);

        menuFile.add(jSeparator2);

        menuZplViewer.setText(bundle.getString("MainFrame.menuZplViewer.text")); // NOI18N
        menuZplViewer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuZplViewerActionPerformed(evt);
            }
        });
        menuFile.add(menuZplViewer);

        menuItemExit.setText(bundle.getString("MainFrame.menuItemExit.text")); // NOI18N
        menuItemExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemExitActionPerformed(evt);
            }
        });
        menuFile.add(menuItemExit);

        jMenuBar1.add(menuFile);

        menuImprimir.setText(bundle.getString("MainFrame.menuImprimir.text")); // NOI18N

        // Ctrl+P runs the cut on the document that is already loaded. updateUI enables this item
        // only when the selected template has a read PDF.
        menuItemToPrint.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemToPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/printer_24.png"))); // NOI18N
        menuItemToPrint.setText(bundle.getString("MainFrame.menuItemToPrint.text")); // NOI18N
        menuItemToPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemToPrintActionPerformed(evt);
            }
        });
        menuImprimir.add(menuItemToPrint);

        jMenuBar1.add(menuImprimir);

        menuHelp.setText(bundle.getString("MainFrame.menuHelp.text")); // NOI18N

        menuItemTutorial.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/world_24.png"))); // NOI18N
        menuItemTutorial.setText(bundle.getString("MainFrame.menuItemTutorial.text")); // NOI18N
        menuItemTutorial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemTutorialActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemTutorial);

        // F1 opens the About dialog, which is also reached through the license label at the
        // bottom.
        menuItemAbout.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
        menuItemAbout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/about_24.png"))); // NOI18N
        menuItemAbout.setText(bundle.getString("MainFrame.menuItemAbout.text")); // NOI18N
        menuItemAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemAboutActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemAbout);

        jMenuBar1.add(menuHelp);

        menuBuyConsumable.setBackground(new java.awt.Color(70, 179, 156));
        menuBuyConsumable.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/buy_consumable2_24.png"))); // NOI18N
        menuBuyConsumable.setText(bundle.getString("MainFrame.menuBuyConsumable.text")); // NOI18N
        menuBuyConsumable.setOpaque(true);
        // This menu has no items. A mouse press on its title opens the store dialog directly, so
        // it acts as a button in the menu bar.
        menuBuyConsumable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                menuBuyConsumableMousePressed(evt);
            }
        });
        jMenuBar1.add(menuBuyConsumable);

        setJMenuBar(jMenuBar1);

        // setLocationRelativeTo(null) centers the frame, and it has to come after setSize so the
        // centering uses the final size.
        setSize(new java.awt.Dimension(998, 762));
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * invokeLater delays the work until the open event has finished. The restored state is applied
     * first, then the license and effective-date dialogs appear in turn, and the hint shows only
     * when no templates were loaded.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        SwingUtilities.invokeLater(() -> {
            windowOpened();
            openTryProVersionIfNesesary();
            openEffectiveDateIfNesesary();
            if (listModelTemplates.isEmpty()) {
                HintManager.Hint hint = new HintManager.Hint("Create your templates here.", btnAddPlantilla, 4,
                        "hint.btnAddPlantilla",
                        null);
                HintManager.showHint(hint);
            }
        });
    }

    /**
     * Shows the trial dialog once per user. It appears only when the license cannot try and the
     * stored flag is still true (true by default). The flag is then set to false and committed
     * whatever the user chose, and updateUI runs only if the dialog reports true, so the license
     * label and buy link show the new state.
     */
    private void openTryProVersionIfNesesary() {
        Log.d("MainFrame.openTryProVersionIfNesesary");
        Pref pref = Pref.user();
        if (!AppLicense.get().canTry() && pref.getBool("openTryProVersionDialog", true)) {
            TryProVersionDialog dialog = new TryProVersionDialog(this, true);
            if (dialog.showDialog(rootPane)) {
                updateUI();
            }
            pref.put("openTryProVersionDialog", false);
            pref.commit();
        }
    }

    /**
     * EffectiveDateFrame decides on its own whether to show anything. This method always builds
     * the frame and hands it this window as the parent.
     */
    private void openEffectiveDateIfNesesary() {
        Log.d("MainFrame.openEffectiveDateIfNesesary");
        EffectiveDateFrame frame = new EffectiveDateFrame();
        frame.showFrameIfNesesary(this);
    }

    /**
     * Restores the last session. accion 0 selects print and any other value selects export.
     * cargarPlantillas must run before seleccionaPlantilla, because the saved index is checked
     * against the model size. Selecting the index fires the list listener, which binds the
     * template and builds its pages. The design tab is chosen last.
     */
    public void windowOpened() {
        Log.d("MainFrame.windowOpened()");
        AppPref appPref = AppPref.get();
        // Setting a radio button fires its item listener, which writes AppPref again with the same
        // action.
        if (appPref.accion == 0) {
            rbtnImprimir.setSelected(true);
        } else {
            rbtnExportar.setSelected(true);
        }
        cargarPlantillas();
        seleccionaPlantilla(appPref.templateIndex);
        updateUI();
        tabPanel.setSelectedComponent(panelDiseno);
    }

    /**
     * Also called by the Exit menu with a null event, which is never read. All template PDFs are
     * closed first. The action is stored as 0 for print and 1 for export, and the list index is
     * stored as -1 when nothing is selected.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
        Log.d("MainFrame.windowClosing()");
        cerrarPdfs();
        AppPref appPref = AppPref.get();
        appPref.accion = rbtnImprimir.isSelected() ? 0 : 1;
        appPref.templateIndex = listViewTemplates.getSelectedIndex();
        appPref.guardar();
        // Every entry of the cache directory is passed to FileManager.delete. The directory itself
        // is left in place.
        FileManager.delete(new File(AppConfigs.PATH_CACHE).listFiles());
    }// GEN-LAST:event_formWindowClosing

    private void btnDelPlantillaActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnDelPlantillaActionPerformed
        // getTemplateSelected returns null when nothing is selected, and deleteTemplate returns at
        // once in that case.
        deleteTemplate(getTemplateSelected());
    }// GEN-LAST:event_btnDelPlantillaActionPerformed

    private void btnAddPlantillaActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnAddPlantillaActionPerformed
        // Opens the template form. The new template is added only if the form is accepted.
        newTemplate();
    }// GEN-LAST:event_btnAddPlantillaActionPerformed

    private void btnEditPlantillaActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnEditPlantillaActionPerformed
        // Does nothing without a selection, because editTemplate returns on null.
        editTemplate(getTemplateSelected());
    }// GEN-LAST:event_btnEditPlantillaActionPerformed

    private void tabPanelStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_tabPanelStateChanged
    }// GEN-LAST:event_tabPanelStateChanged

    private void lblArrastreArchivoMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_lblArrastreArchivoMouseClicked
        // doClick goes through the menu item's button model, so the click has no effect while
        // updateUI keeps the item disabled because no template is selected.
        menuItemOpenFile.doClick();
    }// GEN-LAST:event_lblArrastreArchivoMouseClicked

    private void menuItemSettingsExportActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemSettingsExportActionPerformed
        // The export dialog is modal and its result is not used.
        ExportPlantillaDialog dialog = new ExportPlantillaDialog(this, true);
        dialog.showDialog(this);
    }// GEN-LAST:event_menuItemSettingsExportActionPerformed

    /**
     * Templates are reloaded only when the import dialog reports success. Reloading drops the
     * current list selection and closes the open PDFs; listViewTemplatesValueChanged ignores -1,
     * so the selection is reset here, as in deleteTemplate.
     */
    private void menuItemSettingsImportActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemSettingsImportActionPerformed
        ImportPlantillaDialog dialog = new ImportPlantillaDialog(this, true);
        if (dialog.showDialog(this)) {
            cargarPlantillas();
            setTemplateSelected(null);
        }
    }// GEN-LAST:event_menuItemSettingsImportActionPerformed

    private void menuZplViewerActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuZplViewerActionPerformed
        // The dialog is reachable only in debug mode, because the constructor hides this menu
        // entry otherwise.
        ZplViewerDialog dialog = new ZplViewerDialog(this, true);
        dialog.showDialog(this);
    }// GEN-LAST:event_menuZplViewerActionPerformed

    private void listViewTemplatesValueChanged(javax.swing.event.ListSelectionEvent evt) {// GEN-FIRST:event_listViewTemplatesValueChanged
        // evitamos que se active 2 veces por un mismo evento.
        if (evt.getValueIsAdjusting()) {
            return;
        }

        // -1 means the selection was cleared. That happens when the model is cleared or the
        // selected template is removed.
        int index = listViewTemplates.getSelectedIndex();

        if (index != -1) {
            // The template is read back from the list instead of from the event, so the bound
            // template always matches what the list shows.
            setTemplateSelected(getTemplateSelected());
        }
    }// GEN-LAST:event_listViewTemplatesValueChanged

    private void menuItemDeleteCutActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemDeleteCutActionPerformed
        // The index comes from the list selection, which the press handler or openMenu set before
        // the popup was shown.
        int index = listViewCuts.getSelectedIndex();
        if (index != -1) {
            nodes.cuts.remove(index);
        }
        // Clearing afterwards keeps the popup actions from acting on whichever cut moved into the
        // removed slot.
        listViewCuts.clearSelection();
    }// GEN-LAST:event_menuItemDeleteCutActionPerformed

    private void btnStopActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnStopActionPerformed
        // Same path as the stop that runs when a service error asks for it.
        stop();
    }// GEN-LAST:event_btnStopActionPerformed

    private void btnStartActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnStartActionPerformed
        start();
    }// GEN-LAST:event_btnStartActionPerformed

    private void menuItemEditCutActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemEditCutActionPerformed
        // Edits the cut at the selected row. A right click has already selected it before the
        // popup opens.
        int index = listViewCuts.getSelectedIndex();
        if (index != -1) {
            editNode(nodes.cuts.get(index));
        }
    }// GEN-LAST:event_menuItemEditCutActionPerformed

    private void menuItemAboutActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemAboutActionPerformed
        // Modal. updateUI runs after it closes, so a license change made in the dialog shows at
        // once in the license label and the buy link.
        AcercaDeDialog dialog = new AcercaDeDialog(this, true);
        dialog.showDialog(getRootPane());
        updateUI();
    }// GEN-LAST:event_menuItemAboutActionPerformed

    private void menuItemTutorialActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemTutorialActionPerformed
        // Opens the online help page through Sys.openUrl.
        Sys.openUrl("https://help.vendor.example/category/pdf-label-cut/");
    }// GEN-LAST:event_menuItemTutorialActionPerformed

    private void menuItemExitActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemExitActionPerformed
        // System.exit does not fire windowClosing, so the close routine is called by hand here to
        // save state and clear the cache before exit.
        formWindowClosing(null);
        System.exit(0);
    }// GEN-LAST:event_menuItemExitActionPerformed

    private void menuItemToPrintActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemToPrintActionPerformed
        // Works on the PDF already held by the selected template and does not read the file again.
        procesarCorteAsync(getTemplateSelected());
    }// GEN-LAST:event_menuItemToPrintActionPerformed

    private void menuItemOpenFileActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemOpenFileActionPerformed
        examinarPdf();
    }// GEN-LAST:event_menuItemOpenFileActionPerformed

    private void listViewCutsMousePressed(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_listViewCutsMousePressed
        // select item in right click or click
        int currentRow = listViewCuts.locationToIndex(evt.getPoint());
        listViewCuts.setSelectedIndex(currentRow);
        // Keeps the preview in step with the list by focusing the same cut there.
        panelPdf.requestFocusCut(currentRow);
        // The popup opens after the row is selected, because its items read the list selection.
        if (SwingUtilities.isRightMouseButton(evt)) {
            popupMenuCuts.show(listViewCuts, evt.getX(), evt.getY());
        }
    }// GEN-LAST:event_listViewCutsMousePressed

    private void listViewCutsMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_listViewCutsMouseClicked
        // A double click opens the cut editor. The first press of the double click has already
        // selected the row.
        if (evt.getClickCount() == 2) {
            int index = listViewCuts.getSelectedIndex();
            if (index != -1) {
                editNode(nodes.cuts.get(index));
            }
        }
    }// GEN-LAST:event_listViewCutsMouseClicked

    private void listViewImgsMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_listViewImgsMouseClicked
        // Same as for cuts: a double click edits the image row that the press selected.
        if (evt.getClickCount() == 2) {
            int index = listViewImgs.getSelectedIndex();
            if (index != -1) {
                editNode(nodes.images.get(index));
            }
        }
    }// GEN-LAST:event_listViewImgsMouseClicked

    private void listViewImgsMousePressed(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_listViewImgsMousePressed
        // select item in right click or click
        int currentRow = listViewImgs.locationToIndex(evt.getPoint());
        listViewImgs.setSelectedIndex(currentRow);
        // Highlights the matching image in the preview, just as the cut list does.
        panelPdf.requestFocusImg(currentRow);
        if (SwingUtilities.isRightMouseButton(evt)) {
            popupMenuImgs.show(listViewImgs, evt.getX(), evt.getY());
        }
    }// GEN-LAST:event_listViewImgsMousePressed

    private void menuItemEditImgActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemEditImgActionPerformed
        // Opens the general node editor. Graphics settings have their own item and dialog.
        int index = listViewImgs.getSelectedIndex();
        if (index != -1) {
            editNode(nodes.images.get(index));
        }
    }// GEN-LAST:event_menuItemEditImgActionPerformed

    private void menuItemDeleteImgActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemDeleteImgActionPerformed
        int index = listViewImgs.getSelectedIndex();
        if (index != -1) {
            // Removes the image from the images model, which also drops it from the list and the
            // preview.
            nodes.images.remove(index);
        }
        // Clears the selection so the next popup action cannot hit the image that shifted into
        // this index.
        listViewImgs.clearSelection();
    }// GEN-LAST:event_menuItemDeleteImgActionPerformed

    private void menuItemDuplicateCutDownActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemDuplicateCutDownActionPerformed
        int index = listViewCuts.getSelectedIndex();
        if (index != -1) {
            // Copying and placing the new cut below the original are handled by
            // panelPdf.duplicateCutDown.
            panelPdf.duplicateCutDown(nodes.cuts.get(index));
        }
    }// GEN-LAST:event_menuItemDuplicateCutDownActionPerformed

    private void menuItemGraphicsImgActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemGraphicsImgActionPerformed
        int index = listViewImgs.getSelectedIndex();
        if (index != -1) {
            // Opens PdfImgDialog, unlike the edit item, which opens NodeDialog.
            editImg(nodes.images.get(index));
        }
    }// GEN-LAST:event_menuItemGraphicsImgActionPerformed

    private void menuItemSettingsImportWebActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_menuItemSettingsImportWebActionPerformed
        // Behaves like the file import: on success it reloads the templates and resets the bound
        // template, because a cleared selection does not trigger the list listener.
        ImportPlantillaWebDialog dialog = new ImportPlantillaWebDialog(this, true);
        if (dialog.showDialog(this)) {
            cargarPlantillas();
            setTemplateSelected(null);
        }
    }// GEN-LAST:event_menuItemSettingsImportWebActionPerformed

    private void menuBuyConsumableMousePressed(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_menuBuyConsumableMousePressed
        // Opens the modal store dialog. The returned result leads to no action.
        StoreDialog dialog = new StoreDialog(this, true);
        if (dialog.showDialog(rootPane)) {
        }
    }// GEN-LAST:event_menuBuyConsumableMousePressed

    private void lblLicenseMousePressed(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_lblLicenseMousePressed
        // Same as Help > About, followed by a refresh of the license display.
        AcercaDeDialog dialog = new AcercaDeDialog(this, true);
        dialog.showDialog(getRootPane());
        updateUI();
    }// GEN-LAST:event_lblLicenseMousePressed

    private void lblBuyMousePressed(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_lblBuyMousePressed
        // Opens the payment page set in AppConfigs. updateUI hides this label once the license can
        // try.
        Sys.openUrl(AppConfigs.URL_PAY);
    }// GEN-LAST:event_lblBuyMousePressed

    /**
     * Only the SELECTED event saves, so switching buttons writes AppPref once, not for both the
     * deselect and the select.
     */
    private void rbtnImprimirItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_rbtnImprimirItemStateChanged
        // The action codes written here (0 print, 1 export) are the ones windowOpened and
        // formWindowClosing use.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            AppPref appPref = AppPref.get();
            appPref.accion = 0;
            appPref.guardar();
        }
    }// GEN-LAST:event_rbtnImprimirItemStateChanged

    /**
     * Like the print button, this saves only on SELECTED, so a switch writes AppPref once.
     */
    private void rbtnExportarItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_rbtnExportarItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            AppPref appPref = AppPref.get();
            appPref.accion = 1;
            appPref.guardar();
        }
    }// GEN-LAST:event_rbtnExportarItemStateChanged

    /**
     * Maneja los archivos arrastrados a MainFrame.
     */
    private DragAndDrop arrastrarArchivo = new DragAndDrop() {
        // As a field initializer, this object exists before the constructor hands it to the
        // DropTarget. Drops reach it only while updateUI keeps the target active.
        @Override
        public void dropFile(File file) {
            // Loading runs off the event thread, with the wait cursor and error dialog of
            // RunProgress.
            setFileAsync(file);
        }
    };

    //<editor-fold defaultstate="collapsed" desc="PDPanelView">
    private PDPanelView panelPdf = new PDPanelView() {

        @Override
        public void openFileActionPerformed(ActionEvent evt) {
            menuItemOpenFileActionPerformed(evt);
        }

        @Override
        public void toPrintActionPerformed(ActionEvent evt) {
            menuItemToPrintActionPerformed(evt);
        }

        @Override
        public void openMenu(Point location, PdfCut cut) {
            // Selecting the cut in the navigator first (and scrolling to it) makes the popup items
            // act on this cut, because they read listViewCuts.getSelectedIndex.
            listViewCuts.setSelectedValue(cut, true);
            popupMenuCuts.setInvoker(panelPdf);
            // JPopupMenu.setLocation expects screen coordinates, so location must already be
            // converted to the screen.
            popupMenuCuts.setLocation(location);
            popupMenuCuts.setVisible(true);
        }

        @Override
        public void openMenu(Point location, PdfImg img) {
            // Same as for cuts: the list selection is set first so the image popup acts on this
            // image.
            listViewImgs.setSelectedValue(img, true);
            popupMenuImgs.setInvoker(panelPdf);
            popupMenuImgs.setLocation(location);
            popupMenuImgs.setVisible(true);
        }

    };
    //</editor-fold>

    /**
     * Abre un cuadro de diálogo para seleccionar un archivo PDF, ZIP o de texto.
     */
    public void examinarPdf() {
        Log.d("MainFrame.examinarPdf()");
        // Needs a selected template, since its rutaArchivo is read at once to pick the chooser's
        // start folder. Every caller is enabled only while a template is selected.
        JFileChooser chooser = FileManager.newChooser(getTemplateSelected().rutaArchivo);
        // The chooser offers only pdf, zip and txt. Images reach setFile only by drag and drop.
        FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF, ZIP zpl, TEXT zpl", "pdf", "zip", "txt");
        chooser.setFileFilter(filter);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            setFileAsync(chooser.getSelectedFile());
        }
    }

    /**
     * Llama a setFile(File file) usando un hilo.
     *
     * @param file
     */
    public void setFileAsync(File file) {
        Log.d("MainFrame.setFileAsync: %s", file);
        // A null file resets the title and starts no work.
        if (file == null) {
            setTitle("PDF Label CUT");
            return;
        }
        // Runs on whatever thread Utils.execute supplies, wrapped in RunProgress. The cursor
        // switches to wait, and any exception from setFile ends in an error dialog instead of
        // reaching the caller.
        Utils.execute(new RunProgress() {
            public void runProccess() throws Exception {
                setFile(file);
            }
        });
    }

    /**
     * Ejecuta la acción necesaria segun el tipo de archivo que se pase.
     *
     * @param file archivo a procesar.
     * @throws Exception
     */
    public void setFile(File file) throws Exception {
        // The extension is lowercased before the switch, so "Labels.ZIP" becomes "zip" and goes to
        // setFileZip.
        String ext = FileManager.ext(file).toLowerCase();
        switch (ext) {
            case "pdf":
                setFilePdf(file);
                break;
            case "txt":
                setFileZpl(file);
                break;
            case "zip":
                setFileZip(file);
                break;
            case "bmp":
            case "jpg":
            case "jpeg":
            case "png":
                // Images are added only when a template is selected. Otherwise they are ignored
                // without an error.
                if (getTemplateSelected() != null) {
                    panelPdf.addPicture(file);
                }
                break;
            default:
                // Any other extension throws. When called through setFileAsync, RunProgress shows
                // the message.
                throw new Exception("Extencion '" + ext + "' no valid.");
        }
    }

    /**
     * Asume que el archivo es zip y llama a setFileZpl usando el archivo txt que este contenga.
     *
     * @param zip archivo comprimido que contiene un archivo txt con las especificaciones ZPL a leer.
     * @throws Exception
     */
    public void setFileZip(File zip) throws Exception {
        // If ZipUtil finds no text file it returns null and nothing is loaded.
        File txt = ZipUtil.descomprimeYObtenTxt(zip);
        if (txt != null) {
            setFileZpl(txt);
        }
    }

    /**
     * Convierte el archivo file (que se asume ZPL) en un archivo PDF temporal y lo manda a leer.
     *
     * @param zpl archivo a convertir.
     * @throws Exception
     */
    public void setFileZpl(File zpl) throws Exception {
        // The PDF is a temporary file that is removed when the JVM exits. The conversion uses the
        // ZPL settings of the selected template.
        File pdf = File.createTempFile("zpl", ".pdf");
        pdf.deleteOnExit();
        ZplViewer api = getTemplateSelected().zpl.api();
        api.storeFile(zpl, pdf);
        // The flag is set only on this path and must be set before setFilePdf, which reads and
        // draws the converted document.
        panelPdf.crear_cut_default = true;
        setFilePdf(pdf);
    }

    /**
     * Lee el PDF en la plantilla seleccionada, actualiza la interfaz, pinta el PDF y ejecuta el corte si es necesario.
     *
     * @param pdf el archivo a leer.
     * @throws Exception
     */
    public void setFilePdf(File pdf) throws Exception {
        // The order matters. Reading fills the template's cached document, updateUI then enables
        // print, and rendering runs last, with the cut only when esCorte is true at that moment.
        leerPdf(pdf);
        updateUI();
        renderizar(esCorte());
    }

    private void leerPdf(File pdf) throws Exception {
        Log.d("MainFrame.leerPdf: %s", pdf);
        // With no template selected the file is not read, and renderizar later skips because it
        // also finds no template.
        PdfTemplate mTemplate = getTemplateSelected();
        if (mTemplate != null) {
            mTemplate.leerPdf(pdf);
        }
    }

    private void cerrarPdfs() {
        Log.d("MainFrame.cerrarPdfs");
        // cerramos todos los pdfs de las plantillas cargadas
        for (int i = 0; i < listModelTemplates.getSize(); i++) {
            PdfTemplate template = (PdfTemplate) listModelTemplates.get(i);
            template.cerrarPdf();
        }
    }

    /**
     * renderiza cada una de las paginas del PDF y aplica el corte cuando este debe hacerse.
     *
     * @param ejecutarCorte
     * @throws Exception
     */
    void renderizar(boolean ejecutarCorte) throws Exception {
        Log.d("MainFrame.renderizar: ejecutarCorte=%s", ejecutarCorte);
        PdfTemplate template = getTemplateSelected();
        // Both checks are needed: a template can be selected whose PDF has not been read yet.
        if (template != null && template.pdfDocCache != null) {
            // Pages are built before the cut so that procesarCorte gets a panelPdf that already
            // holds them.
            crearPaguinas(template);
            if (ejecutarCorte) {
                PdfHandler handler = new PdfHandler();
                String msg = handler.procesarCorte(template, panelPdf);
                // procesarCorte returns the message shown in the success toast.
                Toast.makeToast(getRootPane(), msg, Toast.Style.SUCCESS).show();
            }
        }
    }

    /**
     * Cambia la pantalla a la pestaña de edicion.
     */
    public void abrirDiseno() {
        Log.d("MainFrame.abrirDiseno()");
        // Index 1 is the design tab holding panelPdf.
        tabPanel.setSelectedIndex(1);
    }

    /**
     * Devuelve el valor indicando si estamos o no en modo de corte.
     *
     * @return
     */
    public boolean esCorte() {
        // Example: with the design tab (index 1) showing, this returns false, so a newly loaded
        // file is only drawn. With tab 0 showing on an enabled tabPanel, it returns true and
        // setFilePdf cuts at once.
        return tabPanel.getSelectedIndex() == 0 && tabPanel.isEnabled();
    }

    private void crearPaguinas(PdfTemplate templateModel) throws Exception {
        Log.d("MainFrame.crearPaguinas()");
        // The frame title shows the path of the template's cached PDF file.
        setTitle(templateModel.pdfFileCache.getPath());
        templateModel.crearPaguinas(panelPdf);
    }

    private void crearPaguinasAsync(PdfTemplate templateModel) {
        Log.d("MainFrame.crearPaguinasAsync()");
        // Without a cached document there is nothing to draw, so only the title is reset.
        if (templateModel.pdfDocCache == null) {
            setTitle("PDF Label CUT");
            return;
        }
        Utils.execute(new RunProgress() {
            public void runProccess() throws Exception {
                crearPaguinas(templateModel);
            }
        });
    }

    /**
     * Lee la configuración actual, carga las plantilas hacia el listViewTemplates.
     */
    public void cargarPlantillas() {
        Log.d("MainFrame.cargarPlantillas()");
        // Templates are read from storage and given to the watch service before the list is
        // rebuilt.
        List<PdfTemplate> templates = PdfTemplate.read();
        watchFiles.setTemplates(templates);
        // The old templates' PDFs are closed while they are still in the model, since clear()
        // would drop the only references this frame holds.
        cerrarPdfs();
        // Clearing drops the selection. The list listener ignores -1, so callers reset the bound
        // template themselves.
        listModelTemplates.clear();
        SwingUtil.fill(templates, listModelTemplates);
    }

    public void guardarPlantillas() {
        Log.d("MainFrame.guardarPlantillas()");
        // obtenemos las plantillas del listViewTemplates y las guardamos en disco.
        List<PdfTemplate> templates = SwingUtil.asList(listModelTemplates);
        // The watch service always gets the same list that is written, so it works on the saved
        // templates.
        watchFiles.setTemplates(templates);
        PdfTemplate.write(templates);
    }

    /**
     * Obtiene el elemento de listViewTemplates que se encuentre seleccionado.
     */
    public PdfTemplate getTemplateSelected() {
        // Returns null when nothing is selected. Many callers use that to disable or skip actions.
        return (PdfTemplate) listViewTemplates.getSelectedValue();
    }

    /**
     * Establece la plantilla seleccionda, asocia todos lo valores de la plantilla.
     */
    public void setTemplateSelected(PdfTemplate template) {
        Log.d("MainFrame.setTemplateSelected: %s", template);
        if (template != null) {
            // Old pages are cleared before the new template is bound, so nothing from the last
            // template stays on screen.
            panelPdf.clearPages();
            nodes.setTemplate(template);
            // The pages are built on a worker only if the template already holds a read document.
            crearPaguinasAsync(template);
        } else {
            panelPdf.clearPages();
            // With no template, nodes gets a fresh empty PdfTemplate, so the cut and image lists
            // show nothing.
            nodes.setTemplate(new PdfTemplate());
        }
        updateUI();
    }

    /**
     * Selecciona la plantilla en la posicion i, recibe el indice del elemento en listViewTemplates.
     */
    private void seleccionaPlantilla(int i) {
        Log.d("MainFrame.seleccionaPlantilla: %s", i);
        // Example: saved index 3 with only 2 templates fails the size check, so -1 is set and
        // nothing is selected. Index 1 selects the second template and fires the list listener.
        if (i < listModelTemplates.getSize() && i != -1) {
            listViewTemplates.setSelectedIndex(i);
        } else {
            listViewTemplates.setSelectedIndex(-1);
        }
    }

    /**
     * Elimina la plantalla seleccionada.
     */
    public void deleteTemplate(PdfTemplate template) {
        if (template == null) {
            return;
        }
        // The confirmation text is built from the template's name through Lang.
        int opcion = JOptionPane.showConfirmDialog(this, Lang
                .get("desea_eliminar_a", template.nombre), Lang
                .get("confirmar"), JOptionPane.YES_NO_OPTION);
        if (opcion == JOptionPane.YES_OPTION) {
            // Removing the selected element clears the selection. The listener ignores that, so
            // the panel and nodes are reset below by hand.
            listModelTemplates.removeElement(template);
            template.cerrarPdf();
            panelPdf.clearPages();
            nodes.setTemplate(new PdfTemplate());
            // The remaining list is written at once, so the deletion survives a crash.
            guardarPlantillas();
            updateUI();
        }
    }

    /**
     * Permite editar la plantilla seleccionada.
     */
    public void editTemplate(PdfTemplate template) {
        if (template == null) {
            return;
        }
        TemplateDialog form = new TemplateDialog(this, true);
        form.setTemplateModel(template);
        // Changes are kept only when the dialog is accepted. Cancel leaves the template as it was.
        if (form.showDialog(getRootPane())) {
            template = form.getTemplateModel();
            // Re-installing the list's UI makes the list redraw with the edited name.
            listViewTemplates.updateUI();
            guardarPlantillas();
            // Redraws the page border for the template's new first and last page.
            panelPdf.paintBorde(template.paguinaInicio, template.paguinaFin);
        }
    }

    /**
     * Crea una nueva plantilla que se muestra en TemplateDialog, los datos son guardados cuando se acepta el
     * formulario.
     */
    public void newTemplate() {
        TemplateDialog form = new TemplateDialog(this, true);
        if (form.showDialog(getRootPane())) {
            PdfTemplate template = form.getTemplateModel();
            // Selecting the new template fires the list listener, which binds it and clears the
            // preview before the list is saved.
            listModelTemplates.addElement(template);
            listViewTemplates.setSelectedValue(template, true);
            guardarPlantillas();
            updateUI();
            // A new template has no PDF yet, so the window switches to the design tab.
            abrirDiseno();
        }
    }

    private void updateUI() {
        Log.d("MainFrame.updateUI");
        try {
            // Both license widgets follow canTry: pro color and text when it is true, free color
            // and text with a visible buy link when it is false.
            boolean canTry = AppLicense.get().canTry();

            lblLicense.setForeground(canTry ? AppConfigs.PRO_COLOR : AppConfigs.FREE_COLOR);
            lblLicense.setText(canTry ? Lang.get("pro_subscription") : Lang.get("free_subscription"));
            lblBuy.setVisible(!canTry);

            PdfTemplate template = getTemplateSelected();
            boolean isSelected = template != null;
            // A selected template does not imply a read PDF. Print and the panel's menu buttons
            // need both, while open and edit need only the selection.
            boolean wasRead = template != null && template.pdfDocCache != null;

            btnDelPlantilla.setEnabled(isSelected);
            btnEditPlantilla.setEnabled(isSelected);

            SwingUtil.setEnabled(panelCut, isSelected);
            SwingUtil.setEnabled(panelPdf, isSelected);

            menuItemOpenFile.setEnabled(isSelected);
            panelPdf.enabledOpenButton(isSelected);
            menuItemToPrint.setEnabled(wasRead);
            panelPdf.enabledMenuButtons(wasRead);
            // Dropping files is allowed exactly when the open action is.
            dropTarget.setActive(isSelected);
            // Example: a template with no cuts forces the design tab, so esCorte returns false and
            // a loaded file is shown but not cut.
            if (nodes.cuts.isEmpty()) {
                abrirDiseno();
            }

        } catch (Exception e) {
            // Any exception in the refresh is shown as an error dialog and is not passed to the
            // caller.
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Edita un nodo del panel en los formularios correspondientes
     *
     * @param node nodo
     */
    public void editNode(PDNodeView node) {
        if (node == null) {
            return;
        }
        NodeDialog dialog = new NodeDialog(this, true);
        dialog.setModel(node);
        if (dialog.showDialog(getRootPane())) {
            // Signalling the change makes the lists and models redraw the edited node. The
            // templates are then saved and the preview repainted.
            nodes.fireContentsChanged(node);
            guardarPlantillas();
            panelPdf.updateUI();
        }
    }

    public void editImg(PdfImg img) {
        if (img == null) {
            return;
        }
        PdfImgDialog dialog = new PdfImgDialog(this, true);
        dialog.setModel(img);
        if (dialog.showDialog(getRootPane())) {
            // Only the images model is told of the change. Persistence depends on whatever listens
            // to that model.
            nodes.images.fireContentsChanged(img);
        }
    }

    /**
     * Keeps storage in step with the editor. Any add, remove or change reported by nodes rewrites
     * every template through guardarPlantillas.
     */
    ListDataListener layersListener = new ListDataListener() {
        @Override
        public void intervalAdded(ListDataEvent e) {
            guardarPlantillas();
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            guardarPlantillas();
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            guardarPlantillas();
        }

    };

    //<editor-fold defaultstate="collapsed" desc="Procesar Corte en hilo">
    /**
     * Proceso el corte de la plantilla recibido como parametro sin volver a cargar el PDF (el documento debe estar
     * cargado).
     *
     * @param template plantilla con el documento cargado.
     */
    private void procesarCorteAsync(PdfTemplate template) {
        Log.d("MainFrame.procesarCorteAsync()");
        // Same cut as in renderizar but without rebuilding pages, so the template must already
        // hold a read document and the pages must already be in panelPdf.
        Utils.execute(new RunProgress() {
            public void runProccess() throws Exception {
                PdfHandler handler = new PdfHandler();
                String msg = handler.procesarCorte(template, panelPdf);
                Toast.makeToast(getRootPane(), msg, Toast.Style.SUCCESS).show();
            }
        });
    }

    void mostrarProgrDialog() {
        // Only the frame's cursor changes. No dialog is opened.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    void ocultarProgrDialog() {
        // Restores the normal cursor set aside by mostrarProgrDialog.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Wraps background work so the wait cursor is shown for exactly as long as runProccess runs.
     * On an Exception the cursor is restored first and the error is then shown through
     * SwingUtil.showError.
     */
    abstract class RunProgress implements Runnable {
        @Override
        public void run() {
            try {
                mostrarProgrDialog();
                runProccess();
                ocultarProgrDialog();
            } catch (Exception e) {
                ocultarProgrDialog();
                SwingUtil.showError(getParent(), e);
            }
        }

        /**
         * Subclasses put the work here and may throw. run catches the exception.
         */
        public abstract void runProccess() throws Exception;
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Watch Files">
    //
    // Watch files.
    //
    WatchFiles watchFiles = new WatchFiles();

    // </editor-fold>
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel btbPane;
    private javax.swing.JButton btnAddPlantilla;
    private javax.swing.JButton btnDelPlantilla;
    private javax.swing.JButton btnEditPlantilla;
    private javax.swing.JButton btnStart;
    private javax.swing.JButton btnStop;
    /**
     * Ties rbtnImprimir and rbtnExportar together so selecting one deselects the other.
     */
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JSplitPane container;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JLabel lblAccion;
    private javax.swing.JLabel lblAdmArchivos;
    private javax.swing.JLabel lblArrastreArchivo;
    private javax.swing.JLabel lblBuy;
    private javax.swing.JLabel lblLicense;
    private javax.swing.JLabel lblToPrint;
    /**
     * Public, so code outside this class can reach the cut list. Its model is nodes.cuts.
     */
    public javax.swing.JList listViewCuts;
    public javax.swing.JList listViewImgs;
    private javax.swing.JList listViewTemplates;
    private javax.swing.JMenu menuBuyConsumable;
    private javax.swing.JMenu menuFile;
    private javax.swing.JMenu menuHelp;
    private javax.swing.JMenu menuImprimir;
    private javax.swing.JMenuItem menuItemAbout;
    private javax.swing.JMenuItem menuItemDeleteCut;
    private javax.swing.JMenuItem menuItemDeleteImg;
    private javax.swing.JMenuItem menuItemDuplicateCutDown;
    private javax.swing.JMenuItem menuItemEditCut;
    private javax.swing.JMenuItem menuItemEditImg;
    private javax.swing.JMenuItem menuItemExit;
    private javax.swing.JMenuItem menuItemGraphicsImg;
    private javax.swing.JMenuItem menuItemOpenFile;
    private javax.swing.JMenuItem menuItemSettingsExport;
    private javax.swing.JMenuItem menuItemSettingsImport;
    private javax.swing.JMenuItem menuItemSettingsImportWeb;
    private javax.swing.JMenuItem menuItemToPrint;
    private javax.swing.JMenuItem menuItemTutorial;
    private javax.swing.JMenu menuSettingsImport;
    private javax.swing.JMenuItem menuZplViewer;
    public javax.swing.JPanel panelCut;
    private javax.swing.JScrollPane panelCuts;
    /**
     * Holds panelPdf in its center, added by the constructor.
     */
    private javax.swing.JPanel panelDiseno;
    private javax.swing.JScrollPane panelImgs;
    private javax.swing.JPanel panelIzquierdo;
    private javax.swing.JPanel panelServices;
    private javax.swing.JPopupMenu popupMenuCuts;
    private javax.swing.JPopupMenu popupMenuImgs;
    public javax.swing.JRadioButton rbtnExportar;
    public javax.swing.JRadioButton rbtnImprimir;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JScrollPane scrollPaneLog;
    private javax.swing.JTabbedPane tabPaneNavigator;
    private javax.swing.JTabbedPane tabPaneTemplates;
    /**
     * Public. Its tab indexes (0 cut, 1 design) decide esCorte.
     */
    public javax.swing.JTabbedPane tabPanel;
    private javax.swing.JPanel templatesPanel;
    private javax.swing.JTextArea txtLog;
    // End of variables declaration//GEN-END:variables

    private void start() {
        // Clears the log area, including the initial bundle text and earlier sessions.
        txtLog.setText("");
        // Start is disabled before the service starts and Stop is enabled after, so only one
        // button is ever active.
        btnStart.setEnabled(false);
        log("Start watch service\n");
        watchFiles.start();
        btnStop.setEnabled(true);
    }

    /**
     * Besides the Stop button, this is also called when a service error has stopService set.
     */
    private void stop() {
        // Stop is disabled first and Start is enabled only after watchFiles.stop has returned.
        btnStop.setEnabled(false);
        log("Stop watch service\n");
        watchFiles.stop();
        btnStart.setEnabled(true);
    }

    /**
     * Escribe msg, con la fecha y hora actual, en el área de log.
     *
     * @param msg mensaje que se mostrara.
     */
    public void log(String msg) {
        String str = logFormat(msg);
        txtLog.append(str);
        // Moving the caret to the end makes the scroll pane follow the newest line.
        txtLog.setCaretPosition(txtLog.getText().length());
    }

    String logFormat(String msg) {
        // A blank message is returned unchanged, with no timestamp or line break added.
        if (Strings.isBlank(msg)) {
            return msg;
        }
        // Example: "Start watch service\n" becomes the current date-time, then " -> ", the message
        // and one more "\n", so each line written by start or stop is followed by an empty line.
        return Dates.dateTimeFormat(new Date()) + " -> " + msg + "\n";
    }

}
