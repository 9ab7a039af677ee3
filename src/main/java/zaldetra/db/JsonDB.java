package zaldetra.db;

import com.fasterxml.jackson.annotation.JsonTypeName;

public final class JsonDB {
    private JsonDB() {
    }

    /** The file name of a model: its @JsonTypeName plus ".json". */
    public static String getFileName(Class<?> type) {
        return type.getAnnotation(JsonTypeName.class).value() + ".json";
    }

    public static <T extends JsonModel> JsonDao<T> createDao(Class<T> type, String file) {
        return new JsonDao<>(type, file);
    }
}
