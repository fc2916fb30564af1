/*
 * Turns a scanned code into a stored contact off the UI thread. doInBackground cleans the text and
 * stops if a matching contact is already stored. Otherwise it asks the web service and inserts the
 * contact it returns. When offline, or when the service fails, a code that carries its own data
 * after '||' is saved through insertLocal instead. The outcome goes as a TaskResult to
 * onPostExecute, which runs on the UI thread and passes it to the Callback.
 */
package es.rentador.iventcontact;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import es.rentador.iventcontact.model.Contacto;
import db.DatabaseHelper;
import common.HttpHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeLookupTask extends AsyncTask<String, Void, CodeLookupTask.TaskResult> {
    private Context context;
    private DatabaseHelper database;
    private Callback callback;

    /**
     * Every failure uses -1 as contactId; only OK carries the value returned by the insert.
     */
    class TaskResult {
        ResultCode status;
        int contactId;

        TaskResult(ResultCode code, int contactId) {
            this.status = code;
            this.contactId = contactId;
        }
    }

    /**
     * Each outcome holds a string resource id that getMessage resolves against the given Context.
     */
    public enum ResultCode {
        OK(R.string.codigo_ok),
        YA_EXISTE_EN_BD(R.string.codigo_ya_existe),
        NO_EXISTE_SRV(R.string.codigo_no_existe_srv),
        ERROR_RED(R.string.codigo_error_red),
        ERROR_CODIGO(R.string.codigo_erroneo);

        private int messageRes;

        ResultCode(int messageRes) {
            this.messageRes = messageRes;
        }

        public String getMessage(Context context) {
            return context.getString(this.messageRes);
        }
    }

    public interface Callback {
        void onSuccess(int contactId);

        void onError(ResultCode code);
    }

    /**
     * No callback is set here; without setCallback the result is never reported.
     */
    CodeLookupTask(Context context, DatabaseHelper database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Only code[0], the raw scan text, is read. It yields two forms: a cleaned codigo with doubled
     * quotes for the SQL lookup, and an untouched codigoReal for the web request.
     */
    @Override
    protected TaskResult doInBackground(String[] code) {
        int resultado = -1;
        Boolean formatoCodigo = false;
        String codigo;

        // Limpiamos posibles espacios al principio o al final
        codigo = code[0].trim();

        if (codigo != null && codigo.length() > 0) {

            // Example: 'AB12||Cpc' gives codigo 'AB12' and sets formatoCodigo, which allows a
            // local save later; a single '|' also cuts the code but allows no local save.
            if (codigo.contains("||")) { // Código seguido de datos adicionales separados con ||
                codigo = codigo.split("\\|\\|")[0];
                codigo = codigo.replace("'", "''").trim();
                formatoCodigo = true;
            } else if (!codigo.contains("||") && codigo.contains("|")) {
                codigo = codigo.split("\\|")[0];
                codigo = codigo.replace("'", "''");
            } else {
                codigo = codigo.replace("'", "''");
            }
            codigo = codigo.trim();
            // The lookup compares upper-cased values, so case is ignored; a 13-character code such
            // as '1234567890123' also matches an xcode of '123456789012'.
            String codigoSinControl = codigo;
            if (codigoSinControl.length() == 13) {
                // Se comprueba también sin el último carácter (dígito de control)
                codigoSinControl = codigoSinControl.substring(0, 12);
            }

            // Chequeamos primero si lo tenemos importado
            if (database.query(Contacto.class, " where upper(xcode)='" + codigo.toUpperCase() + "' or upper(RentadorCode)='" + codigo.toUpperCase() + "' or upper(xcode)='" + codigoSinControl.toUpperCase() + "'", "").size() > 0)
                return new TaskResult(ResultCode.YA_EXISTE_EN_BD, -1);

            // Si no, toca ir al servicio
            String codigoReal;
            // Taken again from the raw text, so quotes are not doubled in the URL.
            if (code[0].contains("||")) {
                codigoReal = code[0].split("\\|\\|")[0];
                formatoCodigo = true;
            } else if (!code[0].contains("||") && code[0].contains("|")) {
                codigoReal = code[0].split("\\|")[0];
            } else {
                codigoReal = code[0].trim();
            }

            if (!CodeUtils.isNetworkAvailable(context)) {
                if (!formatoCodigo)
                    return new TaskResult(ResultCode.ERROR_RED, -1);
                else
                    resultado = insertLocal(code[0]);
            } else {
                String url = Config.WS_ADDXERIACODE + "?u=" + Uri.encode(Config.user) + "&p=" + Uri.encode(Config.password) + "&x=" + Uri.encode(codigoReal);
                if (!Config.comercial.equals(""))
                    url += "&co=" + Uri.encode(Config.comercial);
                String response = HttpHelper.get(url);
                // Failure means an empty body or one starting with 'error'. Only a non-empty error
                // while the network is still up is reported as NO_EXISTE_SRV; anything else is
                // ERROR_RED.
                if (response.equals("") || response.startsWith("error")) {
                    // Con datos en el propio código se guarda en local aunque el servicio falle
                    if (!formatoCodigo) {
                        // El código no existe en el servidor
                        if (!response.equals("") && CodeUtils.isNetworkAvailable(context))
                            return new TaskResult(ResultCode.NO_EXISTE_SRV, -1);
                        else
                            return new TaskResult(ResultCode.ERROR_RED, -1);
                    } else
                        resultado = insertLocal(code[0]);
                } else {// Insertamos en local y retornamos el idContacto
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON is also reported as ERROR_RED.
                        return new TaskResult(ResultCode.ERROR_RED, -1);
                    }
                    Contacto tmp = DatabaseHelper.fromJson(Contacto.class, jsonObject);
                    // The configured Comercial replaces any value from the service, and the int
                    // returned by the insert becomes the contact id.
                    tmp.Comercial = Config.comercial;
                    resultado = database.insert(tmp);
                }
            }
        } else
            // Cadena vacía
            return new TaskResult(ResultCode.ERROR_CODIGO, -1);

        return new TaskResult(ResultCode.OK, resultado);
	}

    /**
     * Example: 'X1||Cpc||Bdnf' stores RentadorCode 'X1', Nombre 'Bob', Empresa 'Acme' and an empty
     * Email; trailing fields that are missing stay empty. Modificado is set only when
     * Config.comercial is non-blank.
     */
    int insertLocal(String codigoContacto) { // Crea el contacto en local con los datos que lleva el propio código
        String[] codigo = codigoContacto.split("\\|\\|");
        int i = 0;
        String xcode = codigo[i++];
        String nombre = "";
        String empresa = "";
        String email = "";
        if (codigo.length > i)
            nombre = CodeUtils.shiftChars(codigo[i++], -1); // Los datos vienen desplazados un carácter
        if (codigo.length > i)
            empresa = CodeUtils.shiftChars(codigo[i++], -1);
        if (codigo.length > i)
            email = CodeUtils.shiftChars(codigo[i++], -1);
        Contacto tmpContacto = new Contacto();
        tmpContacto.IdContacto = 0;
        tmpContacto.RentadorCode = xcode;
        tmpContacto.Nombre = nombre;
        tmpContacto.Empresa = empresa;
        tmpContacto.Email = email;
        tmpContacto.Comercial = Config.comercial;
        if (!tmpContacto.Comercial.trim().equals(""))
            tmpContacto.Modificado = true;
        tmpContacto.FechaCreacion = new Date();
        tmpContacto.Local = true;
        tmpContacto.Subido = false;
        return database.insert(tmpContacto);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        // With no callback the result is dropped.
        if (callback != null) {
            if (result.status == ResultCode.OK) {
                callback.onSuccess(result.contactId);
            } else {
                callback.onError(result.status);
            }
        }
    }

    /**
     * Must be set before the task finishes, because only onPostExecute reads it.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
