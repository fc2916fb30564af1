/*
 * Holds process-wide settings in static fields: the web service base address and the endpoint URLs
 * built from it when the class loads. It also holds mutable login credentials, field labels,
 * configuration and comercial values that other code assigns at run time.
 */
package es.rentador.iventcontact;

public class Config {
	public static boolean primeraEjecucion = true;

	public static final String WS = "https://services.contacts.example/api/";
	public static final String WS_LOGIN = WS+"LoginExpositor";
	public static final String WS_ADDXERIACODE = WS+"AddContactCode";
	public static final String WS_ACTUALIZA_CONTACTOS = WS+"actualizaContactos";
	public static final String WS_DAME_CONTACTOS = WS+"DameContactos";

	public static String user;
	public static String password;
	public static String etiquetasCampos = "";
	public static String configuracion = "";
	public static String comercial = "";

	public static final boolean COPIA_BD=false;

	public static String PACKAGE ="es.rentador.iventcontact";
	public static String ANALITYCS_ID="UA-00000000-0";

}
