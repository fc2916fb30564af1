/*
 * Lists stored contacts and lets the user re-sort them from an action-bar drop-down, look one up
 * by code from a search field, and open one for editing. Each onResume reloads the list from the
 * local database and starts a SyncTask. The SyncTask downloads, uploads and updates contacts
 * against the web service, then reloads the list again. The sort choice lives in sortColumn and is
 * read by reloadContacts, which rebuilds the ContactAdapter each time. The adapter also builds
 * first-letter section indexes for fast scrolling.
 */
package es.rentador.iventcontact;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import common.BaseActivity;
import common.HttpHelper;

import es.rentador.iventcontact.model.Contacto;

import db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends BaseActivity implements ActionBar.OnNavigationListener {

	DatabaseHelper database;
	ListView listView;
	List<Contacto> contacts;
	TextView messageView;
	List<String> sortLabels;
	List<String> sortKeys;
	/**
	 * Column appended after " order by ". It is replaced by the sortKeys entry the user picks and
	 * kept unchanged when the prompt entry is picked.
	 */
	String sortColumn = "nombre";
	MenuItem searchMenuItem;

	SearchView searchView;

	void reloadContacts() {
		// The empty where clause loads every contact. A new adapter is set each time, so the
		// section indexes are rebuilt from the fresh order.
		contacts = database.query(Contacto.class, "", " order by " + sortColumn);
		ContactAdapter adapterContactos = new ContactAdapter(this,
				R.id.lblRowContactoNombre, contacts);
		listView.setAdapter(adapterContactos);
	}

	/**
	 * Shows sortLabels as an action-bar drop-down whose selections arrive in
	 * onNavigationItemSelected. It needs sortLabels filled first, which is why onCreate calls it
	 * last.
	 */
	void setupNavigationList() {
		Context context = getSupportActionBar().getThemedContext();
		ArrayAdapter<String> list = new ArrayAdapter<String>(context,
				R.layout.simple_dropdown_item_1line, sortLabels);
		ActionBar actionBar = getSupportActionBar();
		actionBar
				.setDisplayShowTitleEnabled(false);
		// list navigation mode
		actionBar
				.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar
				.setListNavigationCallbacks(list, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_contact);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setProgressVisible(false);
		setIndeterminateProgressVisible(false);

		listView = findViewById(R.id.lvContactos);
		database = new DatabaseHelper(this);
		messageView = findViewById(R.id.lblContactosMensaje);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(ContactActivity.this,
						EditContactActivity.class);
				// Passes the database id of the tapped row. The position indexes the same list the
				// adapter was built from, which stays true while reloadContacts replaces contacts
				// and the adapter together.
				i.putExtra("es.rentador.iventcontact._id", contacts.get(position)._id);
				startActivity(i);

			}
		});

		sortLabels = new ArrayList<String>();
		String lang = CodeUtils.getAppLanguage(this);
		// Only the visible labels depend on the language; sortKeys below is the same for both.
		if (lang.equals("es")) {

			sortLabels.add(getString(R.string.texto_ordenar_por));
			sortLabels.add("Orden: Nombre");
			sortLabels.add("Orden: Empresa");
			sortLabels.add("Orden: Comercial");
			sortLabels.add("Orden: Fecha captura desc.");

		} else {
			sortLabels.add(getString(R.string.texto_ordenar_por));
			sortLabels.add("Sort: Name");
			sortLabels.add("Sort: Company");
			sortLabels.add("Sort: Sales Person");
			sortLabels.add("Sort: Scan Date desc.");

		}

		// Parallel to sortLabels: the label at index i selects the column at index i. Index 0 in
		// both lists is the prompt text and is never used as a column.
		sortKeys = new ArrayList<String>();
		sortKeys.add(getString(R.string.texto_ordenar_por));
		sortKeys.add("Nombre");
		sortKeys.add("Empresa");
		sortKeys.add("Comercial");
		sortKeys.add("Fechacreacion desc");

		setupNavigationList();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		searchMenuItem = menu.findItem(R.id.menu_codigo);
		SearchManager searchManager =
				(SearchManager) getSystemService(SEARCH_SERVICE);

		searchView =
				(SearchView) MenuItemCompat.getActionView(searchMenuItem);

		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));

			searchView.setIconifiedByDefault(false);
		}

		// While the search field is open, a blue bar asks for a code; closing the field hides the
		// bar.
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setBackgroundColor(getResources().getColor(R.color.DarkBlue));
				messageView.setText(getString(R.string.introduce_codigo));
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				messageView.setVisibility(View.GONE);


				return true;
			}
		});
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String s) {
				return true;
			}
			@Override
			public boolean onQueryTextSubmit(String s) {
				// Each submitted query gets a new CodeLookupTask that shares this activity's
				// database. Its callback reports either a failure code or the id of the matching
				// contact.
				CodeLookupTask cloTask = new CodeLookupTask(ContactActivity.this,database);
				cloTask.setCallback(new CodeLookupTask.Callback() {
					@Override
					public void onError(CodeLookupTask.ResultCode result) {
						messageView.setVisibility(View.VISIBLE);
						// The result code supplies its own text for this context, and the bar
						// turns red to mark the failure.
						messageView.setText(result.getMessage(ContactActivity.this));
						messageView.setBackgroundColor(getResources().getColor(R.color.Red));
					}

					@Override
					public void onSuccess(int contactId) {
						// Collapsing the search item also runs the collapse listener. The extra
						// key is the same one used on a row click.
						MenuItemCompat.collapseActionView(searchMenuItem);
						messageView.setVisibility(View.GONE);
						Intent intent = new Intent(ContactActivity.this, EditContactActivity.class);
						intent.putExtra("es.rentador.iventcontact._id", contactId);
						startActivity(intent);
					}
				});
				cloTask.execute(s);
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);




		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {


		// Position 0 is the prompt, so the previous sort column stays, and the list is reloaded
		// either way. Example: picking position 2 sets sortColumn to Empresa, and the query ends
		// in " order by Empresa".
		if (itemPosition > 0) {
			sortColumn = sortKeys.get(itemPosition);
		}

		reloadContacts();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_scanner) {
			startActivity(new Intent(this, ScannerActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The local list shows at once. SyncTask reloads it again after its network calls finish,
		// whatever it returns.
		reloadContacts();
		new SyncTask().execute();

	}

	/**
	 * Three-phase synchronization run off the UI thread. First it downloads the contacts the
	 * server holds beyond the local codes. Then it sends each code captured locally but not yet
	 * uploaded. Finally it posts locally modified contacts.
	 */
	class SyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPostExecute(Boolean result) {
			setProgressVisible(false);
			reloadContacts();
		}

		@Override
		protected void onPreExecute() {
			// Shows the progress indicator, passing 10000 to BaseActivity's timeout.
			setProgressTimeout(10000);
			setProgressVisible(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Being offline counts as success, so onPostExecute simply reloads the local list.
			if (!CodeUtils.isNetworkAvailable(ContactActivity.this)) {
				return true;
			}

			List<String> codigosLocales = new ArrayList<String>();

			try {
				// Every local code is sent so the server can tell which contacts the device
				// already holds.
				Cursor cursor = database.db.rawQuery(
						"Select RentadorCode from contacto", null);
				if (cursor.moveToFirst()) {
					do {
						codigosLocales.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
				cursor.close();

				JSONObject jsonObj = new JSONObject();
				jsonObj.put("p", Config.password);
				jsonObj.put("u", Config.user);

				// añadimos los códigos al final

				JSONArray codigos = new JSONArray(codigosLocales);

				jsonObj.put("rentadorCodes", codigos);
				String respuesta = HttpHelper.post(Config.WS_DAME_CONTACTOS,
						jsonObj.toString());

				// A reply containing "error" anywhere, or an empty reply, skips the download, but
				// the upload phases still run. Otherwise the reply is read as a JSON array of
				// contacts, and each one is saved locally.
				if (!respuesta.contains("error") && !respuesta.equals("")) {
					JSONArray jsonContactos = new JSONArray(respuesta);
					JSONObject actualJSONObject;
					for (int i = 0; i < jsonContactos.length(); i++) {
						actualJSONObject = jsonContactos.getJSONObject(i);
						Contacto nuevoContacto = database.fromJson(
								Contacto.class, actualJSONObject);
						database.save(nuevoContacto);
					}
				}

				// Rows captured on this device (local=1) that have not been uploaded yet
				// (subido=0).
				List<Contacto> contactosNuevos = database.query(
						Contacto.class, " where subido=0 and local=1 ", "");

				for (Contacto contacto : contactosNuevos) {
					String rentadorCode = contacto.RentadorCode;
					String url = Config.WS_ADDXERIACODE + "?u=" + Uri.encode(Config.user)
							+ "&p=" + Uri.encode(Config.password) + "&x=" + Uri.encode(rentadorCode);

					// The co parameter is added only when a comercial value has been set.
					if (!Config.comercial.equals("")) {
						url += "&co=" + Uri.encode(Config.comercial);
					}

					// Convertimos la respuesta en JSON
					String respuestaAdd = HttpHelper.get(url);
					if (!respuestaAdd.equals("")
							&& !respuestaAdd.startsWith("error")) {
						JSONObject jsonRespuesta = null;
						// A reply that is not a JSON object is logged and skipped. Nothing in this
						// loop marks that row uploaded, so it is selected again on the next sync.
						try {
							jsonRespuesta = new JSONObject(respuestaAdd);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsonRespuesta != null) {
							Contacto contactoServidor = database
									.fromJson(
											Contacto.class, jsonRespuesta);
							// The server's copy, marked uploaded, is written over the local row
							// that has the same code. The excluded fields keep their local values.
							// Single quotes are doubled so that a code containing one does not end
							// the SQL string literal early.
							contactoServidor.Subido = true;
							List<String> exclude = Arrays.asList(new String[] {
									"FechaModificacion", "Subido", "IdContacto" });
							database
									.update(
											contactoServidor,
											" where RentadorCode='"
													+ String.valueOf(contactoServidor.RentadorCode).replace("'", "''") + "'",
											exclude);
						}
					}
				}

				/* Actualizar contactos locales */
				List<Contacto> contactosActualizar = database.query(
						Contacto.class, " where modificado=1 ", "");
				if (contactosActualizar.size() > 0) {
					JSONArray jArray = database.toJsonArray(contactosActualizar);

					String url = Config.WS_ACTUALIZA_CONTACTOS + "?u="
							+ Uri.encode(Config.user) + "&p=" + Uri.encode(Config.password);
					String respuestaActualiza = HttpHelper.post(url, jArray.toString());

					// Only an exact "ok" reply clears the modified flag, and only on uploaded
					// rows. Otherwise the rows stay flagged and are sent again on the next sync.
					if (respuestaActualiza.equals("ok")) {
						// si todo ha ido bien actualizamos los contactos de la
						// bd
						String update = "update contacto set modificado=0 where subido=1";
						database.db.execSQL(update);
					}

				}

			} catch (JSONException e) {

				e.printStackTrace();
				// Malformed JSON in any phase ends the sync early with false. onPostExecute
				// ignores the value and still reloads.
				return false;
			}

			return true;
		}

	}

	/**
	 * Array adapter that also indexes sections by the first letter of each contact's name, for the
	 * ListView fast scroller.
	 */
	class ContactAdapter extends ArrayAdapter<Contacto> implements
			SectionIndexer {
		private List<Contacto> contacts;
		private Context context;
		HashMap<String, Integer> sectionIndexMap;
		String[] sections;
		public ContactAdapter(Context context, int textViewResourceId,
				List<Contacto> objects) {
			super(context, textViewResourceId, objects);
			contacts = objects;
			this.context = context;
			sectionIndexMap = new HashMap<String, Integer>();
			int length = contacts.size();
			String nombre ="";
			for (int i = 0; i < length; i++) {

				// Section key: the first character, with accents removed, upper-cased. A null or
				// empty name yields the empty key. Example: names Ángel, ana, Beto at positions 0
				// to 2 give A→0 and B→2, because A is already mapped when ana is reached.
				nombre = contacts.get(i).Nombre;
				if (nombre==null) nombre = "";
				else if (nombre.length() > 0)
					nombre =nombre.substring(0, 1);

				nombre = CodeUtils.removeAccents(nombre);
				nombre =nombre.toUpperCase();

				// Only the first position per letter is kept, so each entry points at where that
				// letter starts in the current order.
				if (!sectionIndexMap.containsKey(nombre)) {
					sectionIndexMap.put(nombre, i);
				}

			}

			Set<String> sectionLetters = sectionIndexMap.keySet();

			// sort the letters
			ArrayList<String> letterList = new ArrayList<String>(
					sectionLetters);
			// Natural string order, so an empty key, if present, becomes section 0.
			Collections.sort(letterList);

			sections = new String[letterList.size()];
			letterList.toArray(sections);

		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Returns the first position recorded for the section's letter; sectionIndex must be
			// within the bounds of sections.
			return sectionIndexMap.get(sections[sectionIndex]);
		}

		@Override
		public int getSectionForPosition(int position) {

			return 1;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Contacto contacto = contacts.get(position);

			/*
			 * convertView is non-null when the ListView recycles a row layout;
			 * in that case only its contents are updated instead of inflating
			 * a new row layout.
			 */
			ViewHolder holder;
			if (convertView == null) {
				// inflate the layout
				convertView = getLayoutInflater().inflate(
						R.layout.row_contact, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				// recycle the already inflated view
				holder = (ViewHolder) convertView.getTag();
			}

			// update the row view
			holder.getNameView().setText(contacto.Nombre);
			holder.getCompanyView().setText(contacto.Empresa);
			holder.getCodeView().setText(contacto.RentadorCode);
			// The prefix is fixed text and does not change with the app language.
			holder.getSalesView().setText("Comercial: " + contacto.Comercial);
			holder.getNotesView().setText(contacto.Notas);

			return convertView;
		}

		/**
		 * Caches each row's TextViews and looks each one up with findViewById only on first
		 * access, so recycled rows skip the searches.
		 */
		class ViewHolder {
			View rootView;
			TextView nameView = null;
			TextView codeView = null;
			TextView companyView = null;
			TextView salesView = null;
			TextView notesView = null;

			ViewHolder(View rowView) {
				this.rootView = rowView;
			}

			TextView getSalesView() {
				if (salesView == null) {
					salesView = rootView
							.findViewById(R.id.lblRowContactoComercial);
				}
				return salesView;
			}

			TextView getCompanyView() {
				if (companyView == null) {
					companyView = rootView
							.findViewById(R.id.lblRowContactoEmpresa);
				}
				return companyView;
			}

			TextView getNameView() {
				if (nameView == null) {
					nameView = rootView
							.findViewById(R.id.lblRowContactoNombre);
				}
				return nameView;
			}

			TextView getNotesView() {
				if (notesView == null) {
					notesView = rootView
							.findViewById(R.id.lblRowContactoNotas);
				}
				return notesView;
			}
			TextView getCodeView() {
				if (codeView == null) {
					codeView = rootView
							.findViewById(R.id.lblRowContactoRentadorCode);
				}
				return codeView;
			}

		}

	}
}
