/*
 * Plain data holder: a Visible flag and the Rotulo and Nombre strings, with no logic.
 */
package es.rentador.iventcontact.model;

public class Campo {
    public boolean Visible;
    public String Rotulo;
    public String Nombre;
}
