/*
 * Robolectric tests of the list, code lookup, sync, editor and scanner, run against the local
 * contacts service that setUp starts. AsyncTask work is held on a paused executor until runTasks.
 * Each test writes rows straight through its own DatabaseHelper with contact and reads them back
 * by code with stored. tearDown stops the service and clears Config.comercial, which the sync test
 * sets.
 */
package es.rentador.iventcontact;

import static es.rentador.iventcontact.StartExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import common.HttpHelper;
import db.DatabaseHelper;
import es.rentador.iventcontact.model.Contacto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import service.ContactsService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    ContactsService service;
    DatabaseHelper database;
    /**
     * What each lookup callback delivered, in call order: an Integer id on success, a ResultCode
     * on error.
     */
    List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        service = startService();
        // Tasks are paused before any activity is built, so no sync runs until a test calls
        // runTasks.
        pauseTasks();
        database = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        stopService(service);
        es.rentador.iventcontact.Config.comercial = "";
    }

    static NetworkInfo offline() {
        return network(null);
    }

    /**
     * A null active network makes the app see no connection; the previous one is returned so a
     * test can put it back.
     */
    static NetworkInfo network(NetworkInfo network) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo was = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return was;
    }

    Contacto contact(String code, String name, String company, String sales, long created) {
        Contacto c = new Contacto();
        c.RentadorCode = code;
        c.Nombre = name;
        c.Empresa = company;
        c.Comercial = sales;
        c.FechaCreacion = new Date(created);
        // The row is inserted directly rather than through save, so the id is set here and a later
        // save updates this row.
        c._id = database.insert(c);
        return c;
    }

    Contacto stored(String code) {
        return database.query(Contacto.class, " where RentadorCode=?", "", code).get(0);
    }

    void lookup(String code) {
        CodeLookupTask task = new CodeLookupTask(RuntimeEnvironment.getApplication(), database);
        task.setCallback(new CodeLookupTask.Callback() {
            public void onSuccess(int contactId) {
                results.add(contactId);
            }

            public void onError(CodeLookupTask.ResultCode code) {
                results.add(code);
            }
        });
        task.execute(code);
        // runTasks is needed because the executor is paused; without it the callback never fires.
        runTasks();
    }

    static String names(ContactActivity activity) {
        // Initials in list order, e.g. names starting A, B, C give "ABC".
        String names = "";
        for (Contacto c : activity.contacts)
            names += c.Nombre.charAt(0);
        return names;
    }

    @Test
    @Config(qualifiers = "es")
    public void listShowsRowsAndSortsByEachEntry() {
        // Offline, so no sync adds the service's contacts and only these three rows show.
        offline();
        contact("C1", "Bea", "Zeta", "Luis", 1000);
        contact("C2", "Ana", "Yema", "Marta", 3000);
        contact("C3", "Carla", "Alfa", "Jon", 2000);
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Each row is the name, the company, the code, "Comercial: " plus the sales name, then
        // empty notes, each followed by " | ".
        assertEquals("Ana | Yema | C2 | Comercial: Marta |  | ", rows(activity).get(0));
        assertEquals("Orden: Nombre", activity.sortLabels.get(1));
        // Initials after each choice, worked from the three rows: by name ABC; by company Alfa,
        // Yema, Zeta gives CAB; by sales name J, L, M gives CBA; by scan date descending 3000,
        // 2000, 1000 gives ACB.
        String[] expected = {"ABC", "CAB", "CBA", "ACB"};
        for (int i = 1; i <= 4; i++) {
            activity.getActionBar().setSelectedNavigationItem(i);
            runTasks();
            assertEquals(expected[i - 1], names(activity));
        }
    }

    @Test
    @Config(qualifiers = "en")
    public void sortLabelsFollowTheLanguage() {
        offline();
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals(Arrays.asList("Sort by…", "Sort: Name", "Sort: Company", "Sort: Sales Person", "Sort: Scan Date desc."), activity.sortLabels);
    }

    @Test
    public void searchLookupStoresServiceContactAndOpensEditor() {
        // Online here, so the first runTasks lets the start-up sync finish before searching.
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        runTasks();
        activity.searchMenuItem.expandActionView();
        assertEquals(activity.getString(R.string.introduce_codigo), activity.messageView.getText().toString());
        // Submitting the query starts the lookup, which runTasks completes. The service knows
        // RC1001, so it is stored and the editor opens on its new _id.
        activity.searchView.setQuery("RC1001", true);
        runTasks();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditContactActivity.class.getName(), intent.getComponent().getClassName());
        Contacto contact = stored("RC1001");
        assertEquals(contact._id, intent.getIntExtra("es.rentador.iventcontact._id", 0));
        assertEquals("Ana Blanco", contact.Nombre);
        assertFalse(activity.searchMenuItem.isActionViewExpanded());
        assertFalse(activity.messageView.isShown());
    }

    @Test
    public void lookupAnswersEachKindOfCode() {
        lookup("RC1002");
        lookup("cd234567");
        lookup(" rc1002 ");
        Contacto eva = contact("RC9", "Eva", "", "", 0);
        eva.XCode = "XC0000000001";
        database.save(eva);
        lookup("XC00000000019");
        lookup("ZZ999");
        lookup("  ");
        CodeLookupTask.ResultCode exists = CodeLookupTask.ResultCode.YA_EXISTE_EN_BD;
        // The first lookup stores RC1002 and yields its id. The next three count as already
        // stored, so case, outer spaces and the XC code's extra final digit make no difference.
        // ZZ999 is unknown to the service, and a blank code is refused.
        assertEquals(Arrays.asList(stored("RC1002")._id, exists, exists, exists,
                CodeLookupTask.ResultCode.NO_EXISTE_SRV, CodeLookupTask.ResultCode.ERROR_CODIGO), results);
    }
    @Test
    public void busyIndicatorHidesWhenSyncOutlastsTimeout() {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        View bar = activity.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("progress_horizontal", "id", "android"));
        assertTrue(bar.isShown());
        // runTasks is never called, so the sync stays pending and only the timeout can hide the
        // bar within these 10 seconds.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(bar.isShown());
    }

    @Test
    public void offlineCodeCarryingItsDataIsStoredLocally() {
        offline();
        lookup("RC1001");
        // A LOC code carries its own name, company and email after || separators, each shifted by
        // one with CodeUtils.shiftChars. It is stored offline with the texts shifted back, as
        // Local and not Subido.
        lookup("LOC7||" + CodeUtils.shiftChars("Luis Gil", 1) + "||" + CodeUtils.shiftChars("Gil SL", 1) + "||" + CodeUtils.shiftChars("l@gil.es", 1));
        Contacto local = stored("LOC7");
        assertEquals(Arrays.asList(CodeLookupTask.ResultCode.ERROR_RED, local._id), results);
        assertEquals("Luis Gil|Gil SL|l@gil.es|true|false", local.Nombre + "|" + local.Empresa + "|" + local.Email + "|" + local.Local + "|" + local.Subido);
    }

    @Test
    public void syncBringsUploadsAndSendsContacts() throws Exception {
        Contacto local = contact("RC1003", "Elena", "", "", 0);
        local.Local = true;
        local.Subido = false;
        database.save(local);
        // The whole sales name, & included, is expected on RC1003 after the sync.
        es.rentador.iventcontact.Config.comercial = "Ana & Co";
        Contacto modified = contact("RC1001", "Ana Blanco", "", "", 0);
        modified.Subido = true;
        modified.Modificado = true;
        modified.Notas = "Llamar";
        database.save(modified);
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        runTasks();
        assertEquals(4, rows(activity).size());
        // RC2001 is known only to the service and arrives with the sync. The local RC1003 comes
        // back with the service's data and is no longer Local.
        assertEquals("Gabriel Hurtado", stored("RC2001").Nombre);
        assertEquals("Elena Fuentes|false|Ana & Co", stored("RC1003").Nombre + "|" + stored("RC1003").Local + "|" + stored("RC1003").Comercial);
        // Modificado is cleared once the sync has run.
        assertFalse(stored("RC1001").Modificado);
        // Asking DameContactos with no held codes returns every contact the service holds as
        // captured, so the uploaded notes show there.
        String held = HttpHelper.post(es.rentador.iventcontact.Config.WS_DAME_CONTACTOS, "{\"rentadorCodes\":[]}");
        assertTrue(held, held.contains("\"Notas\":\"Llamar\""));
    }

    @Test
    public void rowOpensEditorThatSavesTheContact() throws Exception {
        offline();
        contact("C1", "Bea", "Zeta", "Luis", 1000);
        ContactActivity list = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Clicking the first row starts the editor; its intent is replayed into a real
        // EditContactActivity.
        shadowOf(list.listView).performItemClick(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        EditContactActivity editor = Robolectric.buildActivity(EditContactActivity.class, intent).setup().get();
        assertEquals("Bea", editor.editViews.get(Contacto.class.getField("Nombre")).getText().toString());
        editor.editViews.get(Contacto.class.getField("Notas")).setText("Feria 2026");
        ((ViewGroup) editor.findViewById(R.id.lytCampos).getParent()).getChildAt(1).performClick();
        // Clicking the view after lytCampos ran save, so the row now holds the edit.
        Contacto saved = stored("C1");
        assertEquals("Feria 2026|true", saved.Notas + "|" + saved.Modificado);
        assertNotNull(saved.FechaModificacion);
        assertTrue(editor.isFinishing());
    }

    /**
     * Opens the scanner the way a user does: from the list's menu after the start-up sync, through
     * the intent the list started.
     */
    ScannerActivity openScanner() {
        ContactActivity list = Robolectric.buildActivity(ContactActivity.class).setup().get();
        runTasks();
        shadowOf(list).clickMenuItem(R.id.menu_scanner);
        return Robolectric.buildActivity(ScannerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    static void scan(ScannerActivity scanner, String code) {
        // A decoded QR Result is handed straight to handleDecode, as the scanner would after
        // reading one.
        scanner.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        runTasks();
    }

    static String message(ScannerActivity scanner) {
        // The text plus the background colour as ARGB hex, e.g. ff2e7d32 with codigo_ok and
        // ffc62828 with the error messages.
        return scanner.messageView.getText() + "|" + Integer.toHexString(((ColorDrawable) scanner.messageView.getBackground()).getColor());
    }

    @Test
    public void scanStoresContactsInBothModes() {
        ScannerActivity scanner = openScanner();
        // In continuous mode a good scan is stored and shown, with no editor opened.
        scanner.continuousModeBox.setChecked(true);
        scan(scanner, "RC1002");
        assertEquals(scanner.getString(R.string.codigo_ok) + "|ff2e7d32", message(scanner));
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertEquals("Carlos Díaz", stored("RC1002").Nombre);
        scanner.continuousModeBox.setChecked(false);
        scan(scanner, "RC1003");
        assertEquals(stored("RC1003")._id, shadowOf(scanner).getNextStartedActivity().getIntExtra("es.rentador.iventcontact._id", 0));
        database.db.execSQL("delete from contacto");
        // A repeat of the last code stores nothing, even though the table was emptied.
        scan(scanner, "RC1003");
        assertEquals(0, database.query(Contacto.class, "", "").size());
    }

    @Test
    public void scanRefusesStoredAndEmptyCodesAndRetriesAfterError() {
        // Stored first, so the numeric scan below, expected to match this code, is refused as
        // existing.
        contact("AB12345678", "Ana", "", "", 0);
        ScannerActivity scanner = openScanner();
        scan(scanner, "6566123456789");
        assertEquals(scanner.getString(R.string.codigo_ya_existe) + "|ffc62828", message(scanner));
        scan(scanner, "");
        assertEquals(scanner.getString(R.string.codigo_erroneo) + "|ffc62828", message(scanner));
        NetworkInfo network = offline();
        scan(scanner, "RC1002");
        assertEquals(scanner.getString(R.string.codigo_error_red) + "|ffc62828", message(scanner));
        // The network is restored, and the same code that failed now goes through.
        network(network);
        scan(scanner, "RC1002");
        assertEquals("Carlos Díaz", stored("RC1002").Nombre);
    }

    @Test
    public void codeUtilsDecodeCodesAndDates() {
        // decodeCode turns the numeric forms into letter codes, and a code holding a non-digit
        // comes back as given. parseDate reads the ms inside /Date(...)/, ignores a zone suffix,
        // and gives 0 for null or a non-number.
        assertEquals("AB12345678", CodeUtils.decodeCode("656612345678"));
        assertEquals("A12345678", CodeUtils.decodeCode("6500123456789"));
        assertEquals("65661234567X", CodeUtils.decodeCode("65661234567X"));
        assertEquals(1700000000000L, CodeUtils.parseDate("/Date(1700000000000)/"));
        assertEquals(1700000000000L, CodeUtils.parseDate("/Date(1700000000000+0100)/"));
        assertEquals(0, CodeUtils.parseDate("null"));
        assertEquals(0, CodeUtils.parseDate("/Date(x)/"));
    }

    @Test
    public void contactSurvivesJsonRoundTrip() throws Exception {
        // Subido is never set, so it is left out of the JSON and comes back null.
        Contacto c = contact("C1", "Bea", "Zeta", "Luis", 1234);
        c.Modificado = true;
        JSONObject json = database.toJsonArray(Arrays.asList(c)).getJSONObject(0);
        assertEquals("/Date(1234)/", json.getString("FechaCreacion"));
        Contacto back = DatabaseHelper.fromJson(Contacto.class, json);
        assertEquals("Bea|1234|true|null", back.Nombre + "|" + back.FechaCreacion.getTime() + "|" + back.Modificado + "|" + back.Subido);
    }

    @Test
    public void updateLeavesExcludedFields() {
        contact("C1", "Bea", "Zeta", "Luis", 1000);
        contact("C2", "Ana", "Yema", "Marta", 3000);
        Contacto c = contact("C1", "Beatriz", "Omega", "Jon", 2000);
        // Rows 1 and 3 both have C1 and are both updated. The excluded Empresa and FechaCreacion
        // keep row 1's Zeta and 1000 while Nombre and Comercial change; C2 is untouched.
        database.update(c, " where RentadorCode='C1'", Arrays.asList("Empresa", "FechaCreacion"));
        Contacto first = database.query(Contacto.class, " where _id=1", "").get(0);
        assertEquals("Beatriz|Zeta|Jon|1000", first.Nombre + "|" + first.Empresa + "|" + first.Comercial + "|" + first.FechaCreacion.getTime());
        assertEquals("Ana", stored("C2").Nombre);
    }
}
