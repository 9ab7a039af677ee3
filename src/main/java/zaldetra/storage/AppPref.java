package zaldetra.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.util.Calendar;

import zaldetra.db.JsonMapper;
import zaldetra.utils.FileManager;
import zaldetra.utils.SwingUtil;

/**
 * Almacena datos de preferencias generales de la aplicacion
 */
public final class AppPref {
    private static final File FILE = FileManager.file(FileManager.appDataDir, "data", "prefe.json");

    private static AppPref INSTANCE = null;

    /**
     * Devuelve la instancia del regedit
     */
    public static synchronized AppPref get() {
        if (INSTANCE == null) {
            INSTANCE = find();
        }
        return INSTANCE;
    }

    @JsonProperty
    public String rutaArchivo = FileManager.USER_HOME;

    @JsonProperty
    public int templateIndex = -1;

    @JsonProperty
    public int accion = 1;

    @JsonProperty
    public boolean recordarAyuda = true;

    @JsonProperty("date_a")
    public long fecha_inicio = 0;

    @JsonProperty("date_b")
    public long fecha_fin = 0;

    @JsonProperty("date_c")
    public long fecha_uso = 0;

    @JsonProperty
    public String versionAct;

    @JsonProperty
    public String license = "";

    @JsonProperty
    public String emailCli = "";

    @JsonProperty
    public String key = "";

    @JsonProperty
    public String deviceId = null;

    private AppPref() {

    }

    /**
     * Guarda los datos en el archivo si todo sale bien la llave de licencia y sus datos
     *
     * @throws Exception Si no se pudo guardar el archivo
     */
    public void guardarOrFail() throws Exception {
        try {
            JsonMapper.getInstance().writeObject(FILE, this);
        } catch (Exception e) {
            throw new Exception("The data could not be saved to the registry " + FILE +
                    ". You do not have the necessary permissions");
        }
    }

    public void guardar() {
        try {
            guardarOrFail();
        } catch (Exception e) {
            SwingUtil.showError(null, e);
        }
    }

    /**
     * Carga la instancia del regedit de la aplicacion
     */
    private static AppPref find() {
        try {
            AppPref regedit = JsonMapper.getInstance().readObject(FILE, AppPref.class);
            return regedit == null ? new AppPref() : regedit;
        } catch (Exception e) {
            return new AppPref();
        }
    }

    /**
     * Indica si la fehca actual del pc es valida
     *
     * @return True, se puede usar la aplicacion; false si operar por fehca invalida
     */
    public boolean vigente() {
        Calendar today = Calendar.getInstance();
        long todayMillis = today.getTimeInMillis();
        if (fecha_uso > todayMillis) {
            return false;
        }

        if (todayMillis > fecha_fin) {
            return false;
        }

        if (fecha_uso != todayMillis) {
            fecha_uso = todayMillis;
            guardar();
        }
        return true;
    }
}
