import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

//盤と指し手生成（Searchが使う形で）
public class BannDataTest {

	//駒の配置 z,koma の組と持ち駒から局面を作る
	static BannData board(int[] komas,int[] moti,int[] moti2){
		BannData bann=new BannData();
		int[] b=new int[128];
		for (int i=0;i<komas.length;i+=2){b[komas[i]]=komas[i+1];}
		bann.copyBoard(b,moti,moti2);
		return bann;
	}

	static int[] hand(int koma,int n){
		int[] m=new int[16];
		m[koma]=n;
		return m;
	}

	static boolean has(Sasite sa,int te){
		for (int i=0;i<sa.num;i++){if (sa.te[i]==te){return true;}}
		return false;
	}

	@Test
	public void startPositionGivesThirtyMoves(){
		BannData bann=new BannData();
		bann.BannSyoki(0);
		Sasite sa=new Sasite();
		new MakeAll(bann).MakeAllSasite(1,sa);
		assertEquals(30,sa.num);
		for (int i=0;i<sa.num;i++){
			assertTrue(bann.IsEnable(1,sa.te[i],true));
			for (int j=0;j<i;j++){assertNotEquals(sa.te[j],sa.te[i]);}
		}
		assertTrue(has(sa,77*128+76));
		assertTrue(has(sa,59*128+68));
	}

	@Test
	public void susumeruModosuRestoresBoardHandsAndHash(){
		//先手：玉59 歩23(成れる) 角88、持ち駒金 ／ 後手：玉51 銀33
		BannData bann=board(new int[]{59,BannData.OU,23,BannData.FU,88,BannData.KA,
				51,-BannData.OU,33,-BannData.GI},hand(BannData.KI,1),new int[16]);
		int[] b0=bann.bann.clone();
		int[][] m0={bann.motidata[0].clone(),bann.motidata[1].clone()};
		long h0=bann.hashcodebann,hm0=bann.hashcodemoti;

		int[] te={88*128+33+0x8000,	//角成りで銀を取る
				51*128+42,
				23*128+22+0x8000,	//歩成り
				42*128+33,			//玉で馬を取る
				4*128+44};			//金を打つ
		int teban=1;
		for (int t:te){
			assertTrue(bann.IsEnable(teban,t,true));
			bann.Susumeru(teban,t);
			teban=-teban;
		}
		assertEquals(BannData.TO,bann.bann[22]);
		assertEquals(BannData.KI,bann.bann[44]);
		assertEquals(1,bann.motidata[0][BannData.GI]);
		assertEquals(1,bann.motidata[1][BannData.KA]);
		//差分で作ったハッシュは作り直したものと同じ
		BannData fresh=board(new int[0],bann.motidata[0],bann.motidata[1]);
		fresh.copyBoard(bann.bann,bann.motidata[0],bann.motidata[1]);
		assertEquals(fresh.hashcodebann,bann.hashcodebann);
		assertEquals(fresh.hashcodemoti,bann.hashcodemoti);

		for (int i=0;i<te.length;i++){bann.Modosu();}
		assertArrayEquals(b0,bann.bann);
		assertArrayEquals(m0[0],bann.motidata[0]);
		assertArrayEquals(m0[1],bann.motidata[1]);
		assertEquals(h0,bann.hashcodebann);
		assertEquals(hm0,bann.hashcodemoti);
		Sasite sa=new Sasite();
		new MakeAll(bann).MakeAllSasite(1,sa);
		assertTrue(has(sa,88*128+33+0x8000));
		assertFalse(has(sa,88*128+33));		//角は敵陣で成る
		assertTrue(has(sa,23*128+22+0x8000));
		assertFalse(has(sa,23*128+22));	//一段目の歩は成るしかない
	}

	@Test
	public void isTumiNeedsEveryEscapeClosed(){
		//後手玉51に金52、歩53が金を支える
		int[] komas={59,BannData.OU,51,-BannData.OU,52,BannData.KI,53,BannData.FU};
		assertTrue(board(komas,new int[16],new int[16]).IsTumi(-1));
		//支えの歩がなければ玉が金を取れる
		komas=Arrays.copyOf(komas,6);
		assertFalse(board(komas,new int[16],new int[16]).IsTumi(-1));
	}

	@Test
	public void pawnDropOnFileWithOwnPawnIsRefused(){
		BannData bann=board(new int[]{59,BannData.OU,51,-BannData.OU,57,BannData.FU},
				hand(BannData.FU,1),new int[16]);
		Sasite sa=new Sasite();
		new MakeAll(bann).MakeAllSasite(1,sa);
		assertFalse(has(sa,0*128+55));
		assertFalse(bann.IsEnable(1,0*128+55,true));
		assertTrue(has(sa,0*128+45));
		assertTrue(bann.IsEnable(1,0*128+45,true));
	}

	@Test
	public void makeDefGivesEvasionsOfCheck(){
		//先手玉59に後手飛車52の王手、先手は銀48と持ち駒金
		BannData bann=board(new int[]{59,BannData.OU,48,BannData.GI,51,-BannData.OU,52,-BannData.HI},
				hand(BannData.KI,1),new int[16]);
		assertTrue(bann.IsOute(1));
		Sasite sa=new Sasite();
		new MakeDef(bann).Make(1,sa);
		for (int i=0;i<sa.num;i++){
			bann.Susumeru(1,sa.te[i]);
			assertFalse(bann.IsOute(1));
			bann.Modosu();
		}
		assertTrue(has(sa,59*128+69));
		assertTrue(has(sa,59*128+49));
		assertTrue(has(sa,48*128+57));	//移動合い
		assertTrue(has(sa,4*128+58));	//合駒
		assertFalse(has(sa,59*128+58));
	}
}
