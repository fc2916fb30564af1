/*
 * Scanner screen built on the zxing CaptureActivity. Each decoded barcode reaches handleDecode,
 * which ignores repeats and checks the local database for a matching contact. If none is found, it
 * runs a CodeLookupTask that shares this activity's DatabaseHelper. Results appear in a sliding
 * banner, red for errors and green for success in continuous mode, and every path restarts the
 * preview after one second so scanning goes on.
 */
package es.rentador.iventcontact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.CaptureActivity;

import es.rentador.iventcontact.model.Contacto;
import db.DatabaseHelper;

public class ScannerActivity extends CaptureActivity {
    DatabaseHelper database;
    TextView messageView;
    CheckBox continuousModeBox;
    /**
     * Text of the last accepted scan. It is cleared only in onError, so after a success or an
     * already-stored result the same code is ignored until a different one is read.
     */
    String lastCode = "";
    BeepManager beepManager;
    Animation slideInAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		beepManager = new BeepManager(this);

        this.setContentView(R.layout.activity_scanner);

        messageView = findViewById(R.id.lblCaptureMensaje);
        continuousModeBox = findViewById(R.id.chkModoContinuo);
        slideInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);

        this.database = new DatabaseHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any banner left over from an earlier scan.
        messageView.setVisibility(View.GONE);
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        final String code = result.getText();

        // Si se vuelve a leer el mismo código se ignora y se reinicia el lector
        if (lastCode.equals(code)) {
            restartPreviewAfterDelay(1000);
            return;
        }
        lastCode = code;

        // Empty text never contains '|', so this test reduces to rejecting an empty scan.
        if (!code.contains("|")) {
            if (code.length() < 1) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getString(R.string.codigo_erroneo));
                messageView.setBackgroundColor(getResources().getColor(R.color.Red));
                messageView.startAnimation(slideInAnimation);
                restartPreviewAfterDelay(1000);
                return;
            }
        }

		// Se extrae el código de la lectura; los datos adicionales van separados con | o ||
		String xeriacode;
		String condORcode = "";
		// As in CodeLookupTask, the part before '||' or '|' is the code, and its quotes are
		// doubled for the SQL literal below.
		if (code.contains("||")) {
			xeriacode = code.split("\\|\\|")[0];
			xeriacode = xeriacode.replace("'", "''").trim();
		}else if (!code.contains("||") && code.contains("|")) {
			xeriacode = code.split("\\|")[0];
			xeriacode = xeriacode.replace("'", "''").trim();
		}else{
            // Sin separadores también se busca por xcode con el código leído tal cual
            xeriacode = code.trim().replace("'", "''");
            condORcode = "or xcode='"+code.replace("'", "''")+"'";
            // Con 13 caracteres se busca también el código decodificado y el xcode sin el último carácter
            if( code.length()==13 ){
                xeriacode = CodeUtils.decodeCode(code.trim()).replace("'", "''");
                condORcode += " or xcode='"+code.substring(0,12).replace("'", "''")+"'";
            }
		}
		
		// Primero comprobamos que el contacto no exista ya en la BBDD local
		if( database.query(Contacto.class, " where RentadorCode='"+xeriacode+"'"+condORcode, "").size()>0 ){
            // A contact that is already stored locally never starts the task; the red banner
            // reports it.
            restartPreviewAfterDelay(1000);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.codigo_ya_existe));
            messageView.setBackgroundColor(getResources().getColor(R.color.Red));
            messageView.startAnimation(slideInAnimation);
		}else{
			// Si no existe se lanza la tarea asíncrona que valida el código y lo guarda en la BBDD local
            beepManager.playBeepSoundAndVibrate();
            CodeLookupTask task = new CodeLookupTask(this, this.database);
            task.setCallback(new CodeLookupTask.Callback() {
                @Override
                public void onError(CodeLookupTask.ResultCode resultCode) {
                    // Clearing lastCode lets the same code be scanned again after a failure.
                    lastCode = "";
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(resultCode.getMessage(ScannerActivity.this));
                    messageView.setBackgroundColor(getResources().getColor(R.color.Red));
                    messageView.startAnimation(slideInAnimation);
                    restartPreviewAfterDelay(1000);
                }

                @Override
                public void onSuccess(int contactId) {
                    restartPreviewAfterDelay(1000);

                    // Outside continuous mode the new contact opens for editing, with its id
                    // passed under the es.rentador.iventcontact._id extra; in continuous mode only
                    // a green banner is shown.
                    if (!continuousModeBox.isChecked()) {
                        Intent activityIntent = new Intent(ScannerActivity.this, EditContactActivity.class);
                        activityIntent.putExtra("es.rentador.iventcontact._id", contactId);
                        startActivity(activityIntent);
                    } else {
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText(getString(R.string.codigo_ok));
                        messageView.setBackgroundColor(getResources().getColor(R.color.Green));
                        messageView.startAnimation(slideInAnimation);
                    }
                }
            });
			// The raw scan text is passed rather than xeriacode, so the task still sees the '||'
			// data that insertLocal needs.
			task.execute(code);
		}
	}
}
