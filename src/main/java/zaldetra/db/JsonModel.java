package zaldetra.db;

/**
 * Base of the objects kept in a JsonDB file.
 */
public abstract class JsonModel {
}
