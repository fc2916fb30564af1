/*
 * Contact record stored through DatabaseHelper. It is filled either from the web service's JSON by
 * DatabaseHelper.fromJson or from data inside a scanned code by CodeLookupTask.insertLocal, and it
 * takes its _id key from Tabla.
 */
package es.rentador.iventcontact.model;

import java.util.Date;

public class Contacto extends Tabla {
	public String RentadorCode;
	public int IdContacto;
	public String Nombre;
	public String Email;
	public String Telefono;
	public String Movil;
	public String Fax;
	public String Empresa;
	public String Cargo;
	public String Departamento;
	public String XCode;
	public Date FechaCreacion;
	public Date FechaModificacion;
	/**
	 * These Boolean wrappers stay null until set; insertLocal leaves Modificado null when
	 * Config.comercial is blank.
	 */
	public Boolean Modificado;
	public Boolean Local;
	public Boolean Subido;
	public String Web;
	public String Direccion;
	public String Direccion2;
	public String Localidad;
	public String Provincia;
	public String CodigoPostal;
	public String Pais;
	public String Sector;
	public String Actividad;
	public String Tratamiento;
	public String CExtra1;
	public String CExtra2;
	public String CExtra3;
	public String CExtra4;
	public String CExtra5;
	public String Notas;
	public String Tipo;
	public String Comercial;
	public String LinkedIn;
	public String Twitter;
}
