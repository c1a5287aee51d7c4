// Stand-in for the Cordova host: does for one call what an app's
// cordova.exec(ok, fail, 'IcsRawPrinter', ACTION, [IP, FILE's bytes as an ArrayBuffer]) does.
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;

import com.dordemex.logistics.printing.IcsRawPrinter;

/** Usage: CordovaExec ACTION IP FILE */
public final class CordovaExec {
    public static void main(String[] args) throws Exception {
        final ExecutorService pool = Executors.newCachedThreadPool();
        IcsRawPrinter plugin = new IcsRawPrinter();
        plugin.cordova = new CordovaInterface() {
            @Override public ExecutorService getThreadPool() { return pool; }
        };
        String label = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(args[2])));
        CordovaArgs call = new CordovaArgs(new JSONArray().put(args[1]).put(label));
        CallbackContext callback = new CallbackContext();
        if (!plugin.execute(args[0], call, callback)) {
            System.out.println("INVALID_ACTION");
        } else {
            String error = callback.await();
            System.out.println(error == null ? "OK" : "ERROR: " + error);
        }
        plugin.onDestroy();
        pool.shutdown();
    }
}
