/**
 * 初手ごとの加点表
 * 探索の葉の評価値に、その枝の初手の加点を加える（時駒がない間）
 */
public class EvalSasite
{
	public int[] eval;		//添字は指し手
	private int partnum;	//定跡で加点した手の数

	public EvalSasite(BannData bann,KihuList kihu){
		// One slot for each 16-bit move code (from*128+to, plus 0x8000 for promotion), so any move
		// value can be used directly as an index.
		eval=new int[65536];
	}

	//思考ごとに加点を消す
	public void Init(int maxdepth){
		SetNonJyouseki(false);
		partnum=0;
	}

	//定跡手に加点する
	public void SetPart(int te,int v){
		// Overwrites any earlier bonus for te, yet partnum still rises, so adding the same move
		// twice counts twice.
		eval[te]=v;
		partnum++;
	}

	//定跡を引いた後：一致した定跡手がなければ定跡なしと同じ
	public void Normal(boolean rev){
		if (partnum==0){SetNonJyouseki(rev);}
	}

	//定跡なし：どの手にも加点しない
	public void SetNonJyouseki(boolean rev){
		for (int i=0;i<eval.length;i++){eval[i]=0;}
	}
}
