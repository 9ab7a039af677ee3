/*
 * Provides one shared Jackson mapper for the program's JSON files, set up once in the private
 * constructor and reached through getInstance. Reads of a missing file yield null instead of
 * failing, and writes create the parent folders first.
 */
package zaldetra.db;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;

/**
 * The program's JSON mapper: public fields and @JsonProperty members are stored, getters are not.
 */
public class JsonMapper extends ObjectMapper {
    private static final JsonMapper INSTANCE = new JsonMapper();

    private JsonMapper() {
        // With getter detection off, computed getters are not written as extra properties; only
        // fields and annotated members are stored.
        setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        // Properties in a file that the class lacks are skipped, so files carrying fields this
        // code does not know still load.
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        enable(SerializationFeature.INDENT_OUTPUT);
    }

    public static JsonMapper getInstance() {
        return INSTANCE;
    }

    /** null when the file does not exist. */
    public <T> T readObject(File file, Class<T> type) throws IOException {
        return file.exists() ? readValue(file, type) : null;
    }

    public void writeObject(File file, Object value) throws IOException {
        // Making the folders first lets the first save into a fresh data folder succeed.
        file.getAbsoluteFile().getParentFile().mkdirs();
        writeValue(file, value);
    }
}
