import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * Rewrites an AAR's references to the old Android support library into AndroidX, in place, with
 * Google's jetifier-processor (what Android's build does for such libraries). Usage: Jetify AAR...
 * An AAR already done (a ".jetified" marker newer than it) is skipped.
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        // Not reversed, not rewriting the support library itself, falling back where a type is missing.
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (String path : args) {
            File aar = new File(path);
            File marker = new File(aar.getParentFile(), aar.getName() + ".jetified");
            if (marker.exists() && marker.lastModified() >= aar.lastModified()) {
                continue;
            }
            File out = new File(aar.getParentFile(), "jetified.tmp");
            processor.transform2(Collections.singleton(new FileMapping(aar, out)), false, false);
            if (out.exists()) {
                Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.write(marker.toPath(), new byte[0]);
        }
    }
}
