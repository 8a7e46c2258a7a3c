//飛び駒の利きを一旦外して付け直すためのスタック
public class LStack
{
	public int[] xy;		//飛び駒の位置
	public int[] angle;	//利きの方向

	public LStack(){
		// xy[i] and angle[i] form one entry; each array holds up to 64 entries.
		xy=new int[64];
		angle=new int[64];
	}
}
