/*
 * Collects the occurrences of one '$' tag from a configuration file and, if asked, from the files
 * named on its $INC lines, then parses a chosen occurrence into the typed values of a CFGeintrag.
 * The constructor reads every file through lesen. lesen skips blank lines, '#' lines and block
 * comments, and joins each tag line with the untagged lines that follow it into one CFGZeile. get
 * passes that text to parse, which splits it into values and hands each one to the entry's CFGTYP
 * through set. Any failure is added to the line's error text, which getError reports.
 */
package com.rentelin.de.cfg;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;


public class CFGReader 
{
/**
 * One collected occurrence: its joined text, the file it came from, the number of its tag line,
 * and the error text that parse adds to.
 */
class CFGZeile
	{
	public String zeile;
	public String filename;
	public int zeilenNo;
	public String fehler;
	
	CFGZeile(String zeile, String filename, int zeilenNo)
		{
		fehler = "";
		this.zeile = zeile;
		this.filename = filename;
		this.zeilenNo = zeilenNo;
		}
	}

/**
 * Holds the name of the first file that yielded an entry, and stays empty if no file did.
 */
private String dateiname = new String();
ArrayList<CFGZeile> lst = new ArrayList<CFGZeile>(100);

String eintrag;	
/**
 * Directory of the main file; it is put in front of every file read, includes as well, and is
 * empty when the name has no '/'.
 */
String verzeichnis;
ArrayList<String> includefiles;


public CFGReader(String filename, String eintrag, boolean readIncludes)
	{
	includefiles = new ArrayList<String>(10);
	this.eintrag = eintrag;
	verzeichnis = new String();
         
	// Example: "cfg/main.cfg" gives the directory "cfg" and the name "main.cfg".
	if ( filename.indexOf('/') >= 0 ) 
		{
		int i = filename.lastIndexOf('/');
		verzeichnis = filename.substring(0,i);
		filename = filename.substring(i+1);
		}
		
	// The main file is listed first, so an include of it is not read a second time.
	includefiles.add(filename);
	lesen(filename);
	if ( readIncludes )
	  {
	  // The size is read again on each pass, so includes found while reading an include are also
	  // read; a file name already in the list is not added again.
	  for ( int i=1; i<includefiles.size(); i++ )
	     {
	     lesen(includefiles.get(i));
	     }
	  }

	}


/**
 * Adds this file's entries to lst and any new include names to includefiles. A file that cannot be
 * opened is reported on stderr and skipped.
 */
private void lesen(String filename)
	{
	final String TRENNER = " ";
	FileReader fr = null;
	String datei = new String();
	if ( verzeichnis.length() > 0 )
		{
		datei = verzeichnis + "/";
		}
	datei = datei + filename;

	try
	{
	fr = new FileReader(datei);
	}
	catch ( FileNotFoundException e )
	{
	System.err.println("Datei <" + datei + "> nicht gefunden.");
	return;
	}
	
	try
	{
	BufferedReader in = new BufferedReader(fr);
	String line;
	// kommentar is true inside a block comment that spans several lines. lese becomes true at the
	// first tag line, and zeile holds the text of the entry being joined.
	boolean kommentar = false;
	boolean lese = false;
	String zeile= "";
	String lastEintrag = "";
	int zeilenNo = 0;
	int lastZeilenNo = 1;
	while ( (line = in.readLine()) != null)
		{
		zeilenNo++;
		if ( line.length() == 0 )
			continue;
		if ( line.startsWith("#") )
			continue;
			
		if ( kommentar )
			{
			if ( line.contains("*/") )
				kommentar = false;
			}		
		else
			{
			String help = "";
			if ( line.contains("/*") )
				{
				if ( kommentar )
					{
					System.err.println("Geschachtelter Kommentar nicht erlaubt.");
					}
				kommentar = true;

				int i = line.indexOf("/*");
				if ( i > 1 )
					{
					help = line.substring(0,i);
					}
				}

			// Only the text outside a comment that closes on this line is kept, and a remainder
			// shorter than two characters drops the line.
			if ( line.contains("*/") )
				{
				if ( !kommentar )
					{
					System.err.println("Fehlerhaftes Endezeichen eines Kommentars.");
					}
				kommentar = false;
				int i = line.indexOf("*/");
				if ( i < ( line.length()-2) )
					{
					help = help+line.substring(i+2, line.length());
					}
				if ( help.length() < 2 )
					continue;
				}
			else
				{
				if ( !kommentar  )
					{
					// The character at the tag's length must be below '!', so it is a space or a
					// control character. For the tag $AB, a line beginning "$ABC" therefore does
					// not match.
					if ( line.contains(eintrag) && ( line.length() == eintrag.length() || line.charAt(eintrag.length()) < '!' ) )
						help = line;
					else if ( line.contains("$INC") )
						{
						// the last token before an opening comment is the include file
						String file = new String();
						// The last token separated by spaces or tabs becomes the include name,
						// e.g. "$INC other.cfg" gives "other.cfg".
						StringTokenizer t = new StringTokenizer(line,TRENNER+"\t");
						while (t.hasMoreTokens())
							{
							String h = t.nextToken();
							if ( !h.equals("/*") )
								file = h;
							else
								break;
							}
						if ( file.length() > 0 && !includefiles.contains(file) )
							includefiles.add(file);
						continue;
						}
					}
				}
				
			
			boolean eintragVorhanden = help.contains(eintrag) && ( help.length() == eintrag.length() || help.charAt(eintrag.length()) < '!' );
			// A new tag line closes the entry being joined. Example with tag $K: the lines "$K 1",
			// "  2" and "$K 3" give "$K 1   2 " and then "$K 3 ".
			if ( lese && eintragVorhanden )
				{
				lst.add(new CFGZeile(zeile,filename,lastZeilenNo));
				zeile = "";
				}
			if ( eintragVorhanden )
				{
				zeile = zeile + help + TRENNER;
				lese = true;
				lastZeilenNo = zeilenNo;
				}
			else 
				{
				// An untagged line continues the entry only while the last tag seen was this one,
				// the line holds no '$' and no comment is open. Any other line with '$' ends the
				// run.
				if ( lese && lastEintrag.equals(eintrag) && !line.contains("$") && !kommentar )
					{
					zeile = zeile + line +TRENNER;
					}
				}
			if ( eintragVorhanden )
				lastEintrag = eintrag;
			else
				if ( line.contains("$") )
					lastEintrag = "";
			}
		}
		// The file's last entry is stored here, because no later tag line closes it.
		if ( zeile.length() > 2 )
			{
			lst.add(new CFGZeile(zeile,filename,lastZeilenNo));
			if ( dateiname.length() == 0 )
				{
				dateiname = filename;
				}
			}

	in.close();
	}
	catch (IOException e)
		{
		System.err.println(e);
		}
	finally
		{
		try
			{
			fr.close();
			}
		catch (IOException e)
			{
			System.err.println(e);
			}
		}
	}

public int getAnzahl() { return lst.size(); }

/**
 * Fills eintrag from entry i. Returns false when i is out of range or parsing fails; getError(i)
 * then gives the reason.
 */
public boolean get(int i, CFGeintrag eintrag)
	{
	if ( i < 0 || i >= lst.size() )
		return false;
	return parse(lst.get(i).zeile, eintrag, i);
	}

public String getString(int i)
	{
	if ( i < 0 || i >= lst.size() )
		return null;
	return lst.get(i).zeile;
	}


public String getError(int i)
	{
	if ( i < 0 || i >= lst.size() )
		return "Fehler nicht gefunden";
	return "Fehler in File: "+lst.get(i).filename+" in Zeile: "+lst.get(i).zeilenNo+ "\n"+"Fehler: "+lst.get(i).fehler;
	}

/**
 * Turns one entry's text into values in stages: it removes the comment, saves and protects the
 * quoted strings, tokenizes, and then builds lists. Each failure adds a reason to the entry's
 * error text and returns false.
 */
private boolean parse(String z, CFGeintrag eintrag, int idx)
	{
	System.out.println("Parse: "+eintrag.symbol+" idx: "+idx);
	final char CH = '@';
	boolean kommentar = false;
	String h = z;

	boolean checkKommentar = false;
	// A line with an opening comment marker but no closing one, or the reverse, is rejected with a
	// message on stderr only.
	if ( z.contains("/*") )
		{
		kommentar = true;
		checkKommentar = true;
		int i = z.indexOf("/*");
		if ( i > 1 )
			h = z.substring(0,i);
		}
	if ( z.contains("*/") )
		{
		if ( !kommentar )
			{
			System.err.println("Fehlerhaftes Endezeichen eines Kommentars.");
			System.err.println("zu parsen: <"+z+">");
			return false;
			}
		kommentar = false;
		int i = z.indexOf("*/");
		if ( i < ( z.length()-2) )
			{
			h = h+z.substring(i+2, z.length());
			}
		}
	if ( kommentar && checkKommentar )
		{
		System.err.println("Fehlerhafter Kommentar.");
		System.err.println("zu parsen: <"+z+">");
		return false;
		}


	String zeile = h;

	int anzStrings = 0;
	String[] bezeichnung = null;
	// Quoted strings are saved in bezeichnung in the order they appear. An odd number of quote
	// characters rejects the line.
	if ( zeile.contains("\"") )
		{
		int anz = 0; 
		for ( int anzLeer=0; anzLeer < zeile.length(); anzLeer++ )
			{
			if ( zeile.charAt(anzLeer) == '"' )
				anz++;
			}
		if ( anz % 2 != 0 )
			{
			lst.get(idx).fehler =lst.get(idx).fehler + "Fehlerhafter String: Endezeichen " + '"' + " fehlt. Anzahl: "+anz+"; ";
			return false;
			}
		
		anz /= 2;
		bezeichnung = new String[anz];
		
		
		int idx_start = 0;
		boolean innerhalb = false;
		for ( int i=0; i < zeile.length(); i++ )
			{
			if ( zeile.charAt(i) == '"' )
				{
				if ( innerhalb )
					{
					innerhalb = false;
					if ( (idx_start+1) < i )
						{
						bezeichnung[anzStrings] = "";
						// ':' is stored as '#' in the saved text, because list elements below are
						// joined with ':'.
						for ( int t=(idx_start+1); t<i; t++ )
							{
							if ( zeile.charAt(t) == '\ufffd' )
								bezeichnung[anzStrings] +=  '-';
							else if ( zeile.charAt(t) == '\ufffd' )
								bezeichnung[anzStrings] +=  'o';
							else if ( zeile.charAt(t) == '\ufffd' )
								bezeichnung[anzStrings] +=  'u';
							else if ( zeile.charAt(t) == ':' )
								bezeichnung[anzStrings] +=  '#';
							else
								bezeichnung[anzStrings] +=  zeile.charAt(t);
							}
						// Spaces inside the quotes become '@' in place, so the tokenizer keeps the
						// quoted text as one token. The length does not change, so i stays valid.
						// Example: a "b c" becomes a "b@c".
						if ( bezeichnung[anzStrings].contains(" ") ) 
							{
							String hlp = zeile.substring(0,idx_start);
							for ( int k = idx_start; k<i; k++ )
								{
								if ( zeile.charAt(k) == ' ' )
									hlp += CH;
								else
									hlp += zeile.charAt(k);
								}
							hlp = hlp + zeile.substring(i,zeile.length());
							zeile = hlp;
							}
						anzStrings++;
						}
					else
						{
						// An '@' is inserted into empty quotes, so "" becomes "@" and still forms
						// a token. i then skips the inserted character.
						bezeichnung[anzStrings++] = ""; 
						String hlp = zeile.substring(0,idx_start+1);
						hlp += CH;
						hlp = hlp + zeile.substring(idx_start+1,zeile.length());
						zeile = hlp;
						i++;
						}
					idx_start = 0;
					}
				else
					{
					innerhalb = true;
					idx_start = i;
					}
				}
			}

		if ( anz != anzStrings ) 
			{
			System.err.println("Anzahl Strings: "+anzStrings+" Tokens: "+anz);
			lst.get(idx).fehler =lst.get(idx).fehler + "Fehlerhafter String: Endezeichen " + '"' + " fehlt" + " ; ";
			return false;
			}
		}	

	// t has room for every token. pos counts the values filled, and a whole list counts as one
	// value.
	StringTokenizer token = new StringTokenizer(zeile," \n\t");
	String[] t = new String[token.countTokens()]; 
	
	String help;

	int pos = 0;
	boolean liste = false;
	boolean bString = false;
	int anzUsed = 0;
	while ( token.hasMoreTokens() )
		{
		help = token.nextToken();
		if ( help.equals(this.eintrag) )
			continue;
		// A token holding only an opening quote is skipped. The token holding the closing quote is
		// replaced by the next saved string, which has its spaces back.
		if ( bString )
			{
			if ( help.contains("\"")  )
					{
					bString = false;

					if ( anzUsed > anzStrings || (bezeichnung == null) )
						{
						lst.get(idx).fehler =lst.get(idx).fehler + "Fehlerhafter String: Endezeichen " + '"' + " fehlt" + " ; ";
						return false;
						}

					help = bezeichnung[anzUsed++];
					}
				}
			else 
				{
				if ( help.contains("\"")  )
					{

					bString = true;
					int i = help.indexOf('\"');
					// A token with both quotes is replaced by its saved text. Inside a list it
					// becomes name="text", where name is the part before the first '='; outside a
					// list it becomes ="text".
					if ( help.indexOf('\"',i+1) >= 0	)
						{

	
						bString = false;

						StringTokenizer tok2 = new StringTokenizer(help, "=");
						if ( tok2.hasMoreTokens() == false )
							{
							lst.get(idx).fehler =lst.get(idx).fehler + "Fehlerhafter String: kein Doppelpunkt vorhanden; ";
							return false;
							}

						help = tok2.nextToken();
						if ( (anzUsed > anzStrings) || (bezeichnung == null) )
							{
							lst.get(idx).fehler =lst.get(idx).fehler + "Fehlerhafter String: Endezeichen " + '"' + " fehlt" + " ; ";
							return false;
							}
						if ( liste )
							{ 
							help += "=\"";
							}
						else
							help = "=\"";
						help = help + bezeichnung[anzUsed++];
						help += "\"";
						} 
					else
						continue;
					}
			 }



		int offset = 0;
		int stop = help.length();
		// A leading '[' opens a list, and a ']' drops the token's last character.
		if ( stop >= 1 && help.charAt(0) == '[' )
			{
			offset = 1;
			liste = true;
			}
		if ( help.contains("]") )
			stop--;


		if ( !liste )
			{
			t[pos++] = help.substring(offset,stop);
			}
		else if ( !help.equals("[") )
			{
			if ( help.equals("=") )
				continue;
			// List elements join into one value. Elements after the first get ="" when they have
			// no '=', and get "" when they end in '='. Example: "[a=1 b]" gives :a=1:b="".
			if ( t[pos] == null || t[pos].length() <= 0 )
				{
				t[pos] = ":" + help.substring(offset,stop);
				}
			else
				{
				t[pos] = t[pos] + ":" + help.substring(offset,stop);
				if ( !help.contains("=") )
					t[pos] = t[pos] + "=\"\"";
				else
					{
					if ( help.charAt(help.length()-1) == '=' )
						t[pos] = t[pos] + "\"\"";
					}
				}
			}
		if ( help.contains("]") )
			{
			liste = false;
			pos++;
			}
		}
	eintrag.getAnzahl();

	if ( !eintrag.isValid(pos) )
		{
		lst.get(idx).fehler =lst.get(idx).fehler + "Falsche Parameteranzahl: "+pos+" statt: "+eintrag.getAnzahl()+"; ";
		return false;
		}
	if ( bString )
		{
		lst.get(idx).fehler =lst.get(idx).fehler + "Fehlerhafter String: Endezeichen "+'"'+" fehlt" + " ; ";
		return false;
		}
	// Values are handed out by position. A missing CFGTYP or a rejected value stops the loop, and
	// the values before it stay set.
	for ( int i=0; i<pos; i++ )
		{
		CFGTYP e = eintrag.get(i);
		if ( e == null )
			{
			lst.get(idx).fehler =lst.get(idx).fehler + "Eintrag Nr: "+(i+1)+" nicht gefunden; ";
			return false;
			}
		if ( !e.set(t[i]) )
			{
			lst.get(idx).fehler =lst.get(idx).fehler + "Eintrag Nr: "+(i+1)+"! Wert konnte nicht gesetzt werden;\n";
			lst.get(idx).fehler +=t[i];
			return false;
			}
      
		// Assignment-list values also need setZWL to succeed, and its own error text is added to
		// the reason.
		if ( e.getDatentyp() == CFGTYP.dtZWL )
		   {
         if ( !((CFGTYPzwl) e).setZWL() )
            {
            lst.get(idx).fehler +="Eintrag Nr: "+(i+1)+"! Fehler in Zuweisumgsliste\n";
            lst.get(idx).fehler +=t[i];
            lst.get(idx).fehler +="\n";
            lst.get(idx).fehler +=((CFGTYPzwl) e).getFehler();
            return false;
            }
         }
		}
		
	return true;
	}
	
	
public String getFilename() { return dateiname; }


}
