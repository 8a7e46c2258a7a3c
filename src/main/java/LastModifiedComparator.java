/*
 * Orders files by modification time, oldest first, so the newest file sorts last.
 */
import java.io.File;
import java.util.Comparator;

//更新日時の古い順に並べる（最新が最後）
public class LastModifiedComparator implements Comparator<File>
{
	public int compare(File f1,File f2){
		return Long.compare(f1.lastModified(),f2.lastModified());
	}
}
