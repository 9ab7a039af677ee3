/*
 * Drop-target listener that reacts only to drops; the four drag callbacks do nothing. A drop that
 * does not carry a Java file list is rejected. Otherwise it is accepted as a copy, and dropFile is
 * called once per file in the transferable's order. Any exception while reading the data or in
 * dropFile is logged and ends the drop as failed.
 */
package zaldetra.components.commons;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import zaldetra.utils.Log;

/**
 * Recibe los archivos arrastrados a un componente; cada archivo se pasa a dropFile.
 */
public abstract class DragAndDrop implements DropTargetListener {

    public abstract void dropFile(File file);

    /**
     * With these left empty, no drag is rejected while hovering; the flavour check happens only in
     * drop.
     */
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        // Text and other non-file drops are refused before acceptDrop, so the transferable is
        // never read for them.
        if (!dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            dtde.rejectDrop();
            return;
        }
        // acceptDrop has to come before getTransferData.
        dtde.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            List<?> files = (List<?>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            for (Object file : files) {
                Log.d("DragAndDrop.drop: %s", file);
                // An exception from dropFile skips the remaining files, while the files already
                // handled stay handled; the drop is then reported as failed.
                dropFile((File) file);
            }
            dtde.dropComplete(true);
        } catch (Exception e) {
            Log.e(e);
            dtde.dropComplete(false);
        }
    }
}
