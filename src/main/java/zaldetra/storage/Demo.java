/*
 * Keeps the program's trial-period record in a JSON store under a user data directory, cached
 * after the first get(). read() returns the first stored record, or creates, saves and returns a
 * new one stamped with the current time. probar() asks the portal service for an end date
 * DIAS_PRUEBA days ahead, derives the start from that date and saves. puedeProbar() checks the
 * stored dates against each other and the clock, and on success saves the current time as
 * fecha_uso; getDiasRestantes() calls it before counting.
 */
package zaldetra.storage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.concurrent.Async;
import juno.util.Dates;

import org.json.JSONObject;

import zaldetra.api.PortalApi;
import zaldetra.db.JsonDB;
import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;

/**
 * Datos de la lincencoa de prueba del programa
 */
@JsonTypeName("ft")
public class Demo extends JsonModel {
    public static final String FILE_DB = FileManager.path(
        FileManager.secretDir(FileManager.userData()),
        JsonDB.getFileName(Demo.class)
    );

    /**
     * Shared by read, probar and puedeProbar, which each save through it.
     */
    public static final JsonDao<Demo> dao = JsonDB.createDao(Demo.class, FILE_DB);

    /**
     * Tiempo de la prueba
     */
    public static final int DIAS_PRUEBA = 14;

    /**
     * Set by get() on its first call.
     */
    private static Demo INSTANCE = null;

    /**
     * The three dates are epoch milliseconds, stored under date_a, date_b and date_c.
     */
    @JsonProperty("date_a")
    public long fecha_inicio;

    @JsonProperty("date_b")
    public long fecha_fin;

    @JsonProperty("date_c")
    public long fecha_uso;

    @JsonProperty("active_demo")
    public boolean active_demo;

    @JsonProperty("count")
    public int count;

    @Override
    public String toString() {
        return "Demo{" +
            "fecha_inicio=" + Dates.dateTimeFormat(fecha_inicio) +
            ", fecha_fin=" + Dates.dateTimeFormat(fecha_fin) +
            ", fecha_uso=" + Dates.dateTimeFormat(fecha_uso) +
            ", active_demo=" + active_demo +
            ", count=" + count +
            '}';
    }

    public static Demo get() {
        if (INSTANCE == null) {
            INSTANCE = read();
        }
        return INSTANCE;
    }

    /**
     * Lee el archivo json de demo
     */
    public static Demo read() {
        try {
            // If this throws, the catch below returns an unsaved Demo with all dates zero, and
            // puedeProbar rejects it because fecha_fin is 0.
            Demo opt = dao.first();

            if (opt == null) {
                opt = newPrueba();
                dao.save(opt);
            }
            return opt;
        } catch (Exception e) {
            return new Demo();
        }
    }

    /**
     * Devuelve la cantidaad de dias restantes
     */
    @JsonIgnore
    public long getDiasRestantes() {
        try {
            if (!puedeProbar()) return 0;
            // Example: 36 hours between fecha_uso and fecha_fin gives 36 / 24 = 1.5, and ceil
            // returns 2. HOURS.convert drops partial hours first.
            long diffTime = fecha_fin - fecha_uso;
            long hours = TimeUnit.HOURS.convert(diffTime, TimeUnit.MILLISECONDS);
            float days = hours / 24f;
            return (long) Math.ceil(days);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Crea una instancia para la dao
     */
    public static Demo newPrueba() {
        final Calendar today = Calendar.getInstance();
        Demo p = new Demo();
        p.fecha_inicio = today.getTimeInMillis();
        // fecha_fin stays 0, so the trial counts as not activated until probar runs.
        p.fecha_uso = today.getTimeInMillis();
        return p;
    }

    /**
     * El servidor nos esta enviando una fecha futura
     * dias despues
     */
    public void probar() throws Exception {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, DIAS_PRUEBA);
        long f = today.getTimeInMillis();
        PortalApi rest = PortalApi.get();
        Async<JSONObject> async = rest.getDemo(new Date(f));
        // Blocks until the portal reply arrives.
        JSONObject result = async.await();
        String status = result.optString("status");
        // An "error" status becomes an exception that carries the server's message.
        if ("error".equals(status)) {
            throw new Exception(result.optString("message"));
        }

        JSONObject message = result.getJSONObject("message");
        // Expects an ISO timestamp with milliseconds and a zone offset.
        Date fecha = Dates.parseDate(message.getString("date"), "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Calendar fecha_f = Calendar.getInstance();
        fecha_f.setTime(fecha);
        // The start is the server date minus DIAS_PRUEBA days, so the span is exactly 14 days and
        // passes the span check in puedeProbar.
        fecha_f.add(Calendar.DATE, -DIAS_PRUEBA);
        fecha_fin = fecha.getTime();
        fecha_inicio = fecha_f.getTimeInMillis();
        active_demo = true;
        dao.save(this);
    }

    /**
     * Meotoo para verificar que no se ha modificados los datos
     */
    public boolean puedeProbar() throws Exception {
        if (fecha_fin == 0) {
            Log.d("Demo.puedeProbar: No se ha activado la prueba");
            return false;
        }

        Calendar today = Calendar.getInstance();
        long todayMillis = today.getTimeInMillis();

        long diffTime = fecha_fin - fecha_inicio;
        // DAYS.convert truncates, so a span of up to just under 15 days still passes.
        long days = TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS);
        if (days > DIAS_PRUEBA) {
            Log.d("Demo.puedeProbar: El usuario cambio fecha incio fecha fin");
            return false;
        }

        // El usuario cambio fecha_uso
        if (fecha_uso > todayMillis) {
            Log.d("Demo.puedeProbar: El usuario retraso la fecha");
            return false;
        }

        if (todayMillis >= fecha_fin) {
            Log.d("Demo.puedeProbar: Los dias de prueba caducaron");
            return false;
        }

        // El usuario cambio fecha
        if (fecha_uso > 0) {
            if (fecha_uso < fecha_inicio) {
                Log.d("Demo.puedeProbar: la fecha del ultimo uso es menor a la fecha inicio");
                return false;
            }
        }

        // Saves only when the time has changed, so a successful check also writes to the store.
        if (fecha_uso != todayMillis) {
            fecha_uso = todayMillis;
            dao.save(this);
        }
        return true;
    }

}
