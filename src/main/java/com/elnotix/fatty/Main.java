package com.elnotix.fatty;

import com.solrofen.android.SolrofenLibrary;

/**
 * All behaviour is inherited from SolrofenLibrary; this class adds nothing.
 */
public class Main extends SolrofenLibrary
{

	
}
