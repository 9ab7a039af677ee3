package zaldetra.utils;

import java.util.Calendar;
import java.util.Date;

import juno.util.Convert;
import juno.util.Strings;

import zaldetra.lang.Lang;
import zaldetra.storage.AppPref;
import zaldetra.storage.Demo;

/**
 * Clase para el control de licencias para uso del programa
 */
public class AppLicense {
    /**
     * Patron singleton para esta clase
     */
    private static final AppLicense INSTANCIA = new AppLicense();

    /**
     * Contiene la ultima clave cifrada con este DispositivoId
     */
    private String encryptedKey;
    /**
     * Clas para cifrar y descifrar
     */
    private final Crypto cifrar = new Crypto();

    private AppLicense() {

    }

    /**
     * Obtine la instancia de este singlteo
     */
    public static AppLicense get() {
        return INSTANCIA;
    }

    /**
     * Establece la licencia
     */
    public void setKey(String key) throws Exception {
        Log.d("AppLicense.setKey");
        this.encryptedKey = key(key);
    }

    /**
     * <pre>
     * Devuelve un valor numerico de la version
     *
     * // Ejemplo:
     * nversion("1.0.0") -> 1
     * nversion("3.0.1") -> 3
     * </pre>
     */
    private static int nversion(String s) {
        if (Strings.isEmpty(s)) {
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        for (char cp : s.toCharArray()) {
            if (cp == '.') break;
            sb.append(cp);
        }
        return Convert.toInt(sb, -1);
    }

    public String errors() {
        AppPref regedit = AppPref.get();

        int rversion = nversion(regedit.versionAct);
        int tversion = nversion("3.0.3");

        // Si la version cambio
        if (rversion != tversion) {
            return "The '" + tversion + "' version is not compatible with the '" + rversion + "'";
        }

        if (!regedit.vigente()) {
            return "The software has expired";
        }

        // Comprobamos si la ultima clave
        // de vigencia coincide con el la licencia
        if (!isEncryptedKey(regedit.key)) {
            return Lang.get("codigo_incorrecto");
        }
        return null;
    }

    /**
     * Indica que esta activada la licencia
     */
    public boolean llave_activa() {
        return errors() == null;
    }

    /**
     * El usuario esta probando la app?
     */
    public boolean canTry() {
        // Hay una licencia activa seguir
        if (llave_activa()) return true;

        // Es periodo de prueba?
        try {
            Demo demo = Demo.get();
            return demo.puedeProbar();
        } catch (Exception e) {
            Log.e(e);
            return false;
        }
    }

    /**
     * Comprueba que la licencia determinad sea correcta en el sistema
     * con el encryptedDeviceId establecido
     */
    public boolean isEncryptedKey(final String encrypted) {
        // Si el device-id es correcto
        if (Strings.isEmpty(encrypted)) {
            return false;
        }

        if (Strings.isEmpty(this.encryptedKey)) {
            return false;
        }

        try {
            String key1 = cifrar.descifraString(this.encryptedKey);
            String key2 = cifrar.descifraString(encrypted);
            return key1.equals(key2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Cifra una cadena con esta misma clase
     */
    public String key(final String deviceId) throws Exception {
        return cifrar.cifraString(deviceId);
    }

    /**
     * Activa una licencia
     */
    public void activate(final String license, final String email, final Date expireAt) throws Exception {
        Log.d("AppLicense.activate");
        // Obtenemos el preference donde se guardara la infor
        AppPref appPref = AppPref.get();
        String deviceId = appPref.deviceId;
        String encryptedDeviceId = key(deviceId);
        if (isEncryptedKey(encryptedDeviceId)) {
            // Preparamos el preference con la informacion para
            // luego comprobarlo
            appPref.versionAct = "3.0.3";
            appPref.fecha_inicio = Calendar.getInstance().getTimeInMillis();
            appPref.fecha_fin = expireAt.getTime();
            appPref.license = license.trim();
            appPref.emailCli = email.trim();
            appPref.key = encryptedDeviceId;

            // Comprobamos las llaves
            String errors = errors();
            if (errors != null) {
                // La licencia no es valida
                throw new Exception(errors);
            }
            // Guardamos este pref
            appPref.guardarOrFail();
        } else {
            // El device-id es incorrecto
            throw new Exception("The device id is incorrect");
        }
    }

    /**
     * Desactiva una licencia
     */
    public void deactivate() throws Exception {
        // Obtenemos el preference donde se guardara la infor
        AppPref appPref = AppPref.get();
        // Establamos el campo y lo guardamos
        appPref.key = "";
        // Guardamos este pref
        appPref.guardarOrFail();
    }

    /**
     * Valida el formato de una licenecia
     */
    public static boolean validarLongitudLicense(String input) {
        String alphanumeric = input.trim().replaceAll("[^a-zA-Z0-9]", "");
        return alphanumeric.length() == 20;
    }

    /**
     * Valida el formato de una suscripcion
     */
    public static boolean validarLongitudSubscription(String input) {
        String alphanumeric = input.trim().replaceAll("[^a-zA-Z0-9]", "");
        return alphanumeric.length() == 25;
    }
}
