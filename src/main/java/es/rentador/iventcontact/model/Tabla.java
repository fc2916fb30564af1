/*
 * Base for stored model classes, giving each an int _id field.
 */
package es.rentador.iventcontact.model;

public abstract class Tabla {
    public int _id;
}
