/*
 * Helpers that AppTest imports statically, plus one test that boots the app once and prints its
 * rows. The service is reached by pointing the https proxy properties at its local port. AsyncTask
 * work goes to a PausedExecutorService, so a test decides when it runs.
 */
package es.rentador.iventcontact;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import service.ContactsService;

// The app's start: the contacts service stand-in, ContactActivity as the launcher creates it, its sync, the list it shows
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Replaced by every pauseTasks call, which must run before runTasks.
     */
    static PausedExecutorService tasks;

    static ContactsService startService() throws Exception {
        ContactsService service = new ContactsService(ContactsService.DATA);
        System.setProperty("https.proxyHost", "127.0.0.1");
        // The proxy port comes from the running service; stopService clears both properties so
        // later code does not connect to a closed port.
        System.setProperty("https.proxyPort", String.valueOf(service.port()));
        return service;
    }

    static void stopService(ContactsService service) throws Exception {
        service.stop();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    static void pauseTasks() {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    static void runTasks() {
        tasks.runAll();
        // Background work runs first, then the main looper idles so the results the tasks posted
        // back are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Each row's texts as the list shows them
    static List<String> rows(ContactActivity activity) {
        List<String> rows = new ArrayList<String>();
        ListView list = activity.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row.
            View row = list.getAdapter().getView(i, null, list);
            String text = "";
            for (int id : new int[]{R.id.lblRowContactoNombre, R.id.lblRowContactoEmpresa, R.id.lblRowContactoRentadorCode,
                    R.id.lblRowContactoComercial, R.id.lblRowContactoNotas})
                text += ((TextView) row.findViewById(id)).getText() + " | ";
            rows.add(text);
        }
        return rows;
    }

    @Test
    public void start() throws Exception {
        ContactsService service = startService();
        pauseTasks();
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        runTasks();
        for (String row : rows(activity))
            System.out.println(row);
        stopService(service);
    }
}
