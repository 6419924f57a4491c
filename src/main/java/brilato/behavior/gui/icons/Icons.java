/*
 * Plain holder of four public icon strings: save, reset, random, close.
 */
package brilato.behavior.gui.icons;

public class Icons {
	public String save;
	public String reset;
	public String random;
	public String close;
}
