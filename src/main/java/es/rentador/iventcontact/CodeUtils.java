/*
 * Static helpers used by the scanning code: decoding numeric codes, shifting characters, checking
 * connectivity and parsing service date strings.
 */
package es.rentador.iventcontact;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CodeUtils {
	public static String getAppLanguage(Context mCtx) {
        return mCtx.getString(R.string.idioma_app);
    }
	// Decodifica un código numérico de 12 o 13 dígitos: los dos primeros pares son caracteres (el segundo se omite si es 00) y el resto un número
	public static String decodeCode(String s){
		// Only 12 or 13 digits are decoded, and a 13th digit is ignored because parsing stops at
		// index 12; anything else is returned unchanged.
		if( s.length()>=12 && s.length()<=13 && isNumeric(s) ){
			String res = null;
			String subs = s.substring(2,4);
			if (!subs.equals("00")) {
				// Example: '656600001234' becomes 'AB1234'. The pairs 65 and 66 are taken as char
				// codes, and the leading zeros of the number are dropped.
				res = (char)Integer.parseInt(s.substring(0, 2)) + "" + (char)Integer.parseInt(s.substring(2, 4)) + Integer.toString(Integer.parseInt(s.substring(4,12)));
			}else{
				// Example: '650000001234' has 00 as its second pair, so it becomes 'A1234', with
				// the remaining ten digits read as the number.
				res = (char)Integer.parseInt(s.substring(0, 2)) + "" + Integer.toString(Integer.parseInt(s.substring(2,12)));
			}
			return res;
		}else{
			// Si no es un código numérico de 12 o 13 dígitos se devuelve tal cual
			return s;
		}
	 }
	// Desplaza cada carácter de la cadena el valor indicado
	public static String shiftChars(String cadena, int desplazamiento) {
        char[] chars = cadena.toCharArray();
        String res = "";
        // Example: shiftChars('Bob', -1) gives 'Ana'; insertLocal applies -1 to the data read from
        // a code.
        for (int i = 0; i < chars.length; i++)
            res = res + (char) (chars[i] + desplazamiento);
        return res;
    }
	/**
	 * True only when an active network exists and reports itself both connected and available.
	 */
	static Boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    if (activeNetworkInfo == null) // si no hay ninguna red activa
	    	return false;
	    else
	      if (!activeNetworkInfo.isConnected())
	    	  return false;
	      else
	    	  if (!activeNetworkInfo.isAvailable())
	    		  return false;
	    return true;
	}
    static boolean isNumeric(String str)
    {
        // At least one digit is required, so the empty string is not numeric.
        return str.matches("\\d+");  // solo dígitos
    }
    static public long parseDate(String d){
        if (d.trim().equals("") || d.trim().equals("null"))
            return 0;
        // Formato "/Date(milisegundos)/": se quitan el prefijo, las barras y el paréntesis final
        String fecha = d;
        // Example: '/Date(123+0100)/' loses its prefix, its slashes and ')' to become '123+0100';
        // the offset after '+' is then cut, giving 123.
        fecha = fecha.replaceAll("^/Date\\(", "");
        fecha = fecha.replace("/", "");
        fecha = fecha.replace(")", "");
        if (fecha.indexOf('+') != -1)
            fecha = fecha.substring(0, fecha.indexOf('+'));
        // The search for '-' starts at index 1, so the leading minus of a negative value is kept
        // while an offset such as '-0100' is cut.
        if (fecha.indexOf('-', 1) != -1)
            fecha = fecha.substring(0, fecha.indexOf('-', 1));
        try{
            return Long.valueOf(fecha);
        }catch (Exception e){
            // Para evitar romper reemplazamos una fecha mal formada por la fecha de epoch
            return 0;
        }
    }
    public static String removeAccents(String str) {
        if (str == null) {
            return null;
        }
        char[] array = str.toLowerCase().toCharArray();
        return new String(array).replace("\ufffd", "a").replace("\ufffd", "e").replace("\ufffd", "i").replace("\ufffd", "o").replace("\ufffd", "u");
    }
}
