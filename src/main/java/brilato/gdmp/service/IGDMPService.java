package brilato.gdmp.service;

import brilato.gdmp.GDMP;

public interface IGDMPService {

	/**
	 * @return the selected problem, or null when there is none.
	 */
	GDMP getSelection();
}
