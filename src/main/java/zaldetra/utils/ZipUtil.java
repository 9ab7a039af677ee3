package zaldetra.utils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import zaldetra.config.AppConfigs;
import zaldetra.lang.Lang;

public class ZipUtil {

    /**
     * Unzips zip into a new folder under the cache folder and returns the first .txt it holds.
     *
     * @throws Exception when the zip holds no .txt.
     */
    public static File descomprimeYObtenTxt(File zip) throws Exception {
        Log.d("ZipUtil.descomprimeYObtenTxt: %s", zip);
        File dir = Files.createTempDirectory(FileManager.dir(AppConfigs.PATH_CACHE).toPath(), "zip").normalize().toFile();
        File txt = null;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // entries named like ../x would land outside dir
                if (entry.isDirectory() || !out.toPath().normalize().startsWith(dir.toPath())) {
                    continue;
                }
                out.getParentFile().mkdirs();
                Files.copy(in, out.toPath());
                if (txt == null && "txt".equalsIgnoreCase(FileManager.ext(out))) {
                    txt = out;
                }
            }
        }
        if (txt == null) {
            throw new Exception(Lang.get("ZipUtil.error.noTxt", zip.getName()));
        }
        Log.d("ZipUtil.descomprimeYObtenTxt: %s", txt);
        return txt;
    }

}
