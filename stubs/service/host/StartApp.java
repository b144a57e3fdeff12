// The start command: runs the app in Robolectric, its host here, as the launcher starts it, with
// the book service stand-in answering; prints the screen it opens and saves a PNG of it.
// Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package host;

import android.app.Activity;

import bookservice.BookService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.prepareDevice();
        BookService service = BookService.start();
        try {
            Activity screen = AppHost.launch();
            File png = AppHost.screenshot(screen, new File("target/start/" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("== " + screen.getClass().getSimpleName() + " ==");
            System.out.print(AppHost.texts(screen.getWindow().getDecorView()));
            System.out.println("== picture: " + png.getAbsolutePath());
        } finally {
            service.stop();
        }
    }
}
