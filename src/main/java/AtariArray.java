//当たりになっている駒の位置と評価値
public class AtariArray
{
	public int[] z;
	public int[] eval;
	public int num;

	public AtariArray(){
		z=new int[256];
		eval=new int[256];
		num=0;
	}

	//評価値の降順に並べる
	public void SortDown(){
		// Insertion sort over the first num entries that moves each z together with its eval; the
		// strict < keeps ties in their existing order.
		for (int i=1;i<num;i++){
			int tz=z[i],te=eval[i];
			int j=i;
			while (j>0&&eval[j-1]<te){
				z[j]=z[j-1];eval[j]=eval[j-1];
				j--;
			}
			z[j]=tz;eval[j]=te;
		}
	}
}
