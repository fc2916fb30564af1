/*
 * Loads the contact whose _id arrives as an intent extra and adds a label and an EditText to
 * lytCampos for each String field, remembering which field each box edits. save writes every box's
 * text back, stamps the contact as modified now, stores it and finishes.
 */
package es.rentador.iventcontact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.rentador.iventcontact.model.Contacto;
import db.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

// Edición de un contacto: un campo editable por cada campo de texto de Contacto
public class EditContactActivity extends Activity {
    DatabaseHelper database;
    Contacto contact;
    Map<Field, EditText> editViews = new LinkedHashMap<Field, EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);
        database = new DatabaseHelper(this);
        int id = getIntent().getIntExtra("es.rentador.iventcontact._id", 0);
        // If no row has that id, including 0 when the extra is missing, the empty result makes
        // get(0) throw.
        contact = database.query(Contacto.class, " where _id=?", "", String.valueOf(id)).get(0);

        LinearLayout fieldsLayout = findViewById(R.id.lytCampos);
        try {
            for (Field f : DatabaseHelper.fields(Contacto.class)) {
                // Non-text fields such as dates and flags get no box and are saved unchanged.
                if (f.getType() != String.class)
                    continue;
                TextView label = new TextView(this);
                label.setText(f.getName());
                EditText edit = new EditText(this);
                edit.setText((String) f.get(contact));
                fieldsLayout.addView(label);
                fieldsLayout.addView(edit);
                editViews.put(f, edit);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void save(View view) {
        try {
            for (Map.Entry<Field, EditText> entry : editViews.entrySet())
                entry.getKey().set(contact, entry.getValue().getText().toString());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // The flag and the date are set on every save, even when no text changed.
        contact.Modificado = true;
        contact.FechaModificacion = new Date();
        database.save(contact);
        finish();
    }
}
