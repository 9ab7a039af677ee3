package zaldetra.db;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects of one JSON file (a JSON array), read once and kept in memory.
 */
public class JsonDao<T extends JsonModel> {
    private final Class<T> type;
    private final File file;
    private List<T> objects;

    public JsonDao(Class<T> type, String file) {
        this.type = type;
        this.file = new File(file);
    }

    private synchronized List<T> objects() throws Exception {
        if (objects == null) {
            JsonMapper mapper = JsonMapper.getInstance();
            objects = file.exists()
                    ? mapper.readValue(file, mapper.getTypeFactory().constructCollectionType(ArrayList.class, type))
                    : new ArrayList<>();
        }
        return objects;
    }

    public List<T> all() throws Exception {
        return new ArrayList<>(objects());
    }

    /** The first object, or null when there is none. */
    public T first() throws Exception {
        List<T> list = objects();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Adds the object when it is not kept yet, and writes the file. */
    public synchronized void save(T object) throws Exception {
        List<T> list = objects();
        if (list.stream().noneMatch(o -> o == object)) {
            list.add(object);
        }
        JsonMapper.getInstance().writeObject(file, list);
    }

    public synchronized void writeObjects(List<T> list) throws Exception {
        JsonMapper.getInstance().writeObject(file, list);
        objects = new ArrayList<>(list);
    }
}
