/*
 * Accepts only names made of digits followed by .csa, so 00002.csa passes while note.csa and
 * 00004.kif do not.
 */
import java.io.File;
import java.io.FilenameFilter;

//SaveTumeBoardが書く番号付きのcsaファイル(00001.csaなど)のみ
public class CSAFilenameFilter implements FilenameFilter
{
	public boolean accept(File dir,String name){
		return name.matches("\\d+\\.csa");
	}
}
