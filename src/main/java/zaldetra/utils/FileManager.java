package zaldetra.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;

/**
 * Paths of the application. The user data folder (templates, prefs, cache) and the application data
 * folder (prefe.json, bundled data) follow the system properties zaldetra.userDataDir and
 * zaldetra.appDataDir, read once when this class is loaded.
 */
public final class FileManager {
    public static final String USER_HOME = System.getProperty("user.home");

    public static final String userDataDir = System.getProperty("zaldetra.userDataDir",
            path(USER_HOME, ".pdflabelcut"));

    public static final String appDataDir = System.getProperty("zaldetra.appDataDir", userDataDir);

    private FileManager() {
    }

    public static String userHome() {
        return System.getProperty("user.home");
    }

    public static File userData() {
        return new File(userDataDir);
    }

    public static String path(Object parent, String... children) {
        return file(parent, children).getPath();
    }

    public static File file(Object parent, String... children) {
        File file = new File(String.valueOf(parent));
        for (String child : children) {
            file = new File(file, child);
        }
        return file;
    }

    /** Like file(), and the folder is made when missing. */
    public static File dir(Object parent, String... children) {
        File dir = file(parent, children);
        dir.mkdirs();
        return dir;
    }

    /** Folder for data the user should not edit; made when missing. */
    public static String secretDir(File parent) {
        return dir(parent, ".secret").getPath();
    }

    public static void copy(File src, File dest) {
        try {
            dest.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Extension without the dot, "" when there is none. */
    public static String ext(File file) {
        String name = file.getName();
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1);
    }

    /** Name without the extension. */
    public static String basename(File file) {
        String name = file.getName();
        int i = name.lastIndexOf('.');
        return i < 0 ? name : name.substring(0, i);
    }

    public static File rename(String parent, String basename, String ext) {
        return file(parent, basename + "." + ext);
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(e);
        }
    }

    /** Deletes the files and folders, with their content. */
    public static void delete(File[] files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file.listFiles());
            file.delete();
        }
    }

    public static JFileChooser newChooser(String dir) {
        return new JFileChooser(dir);
    }
}
