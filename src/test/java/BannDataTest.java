/*
 * Tests the board, the move generators and the evaluators on small hand-built positions. board
 * lays out (square, piece) pairs on a 128-cell array and loads them with copyBoard, hand makes a
 * hand holding one piece type, and has scans a move list. Moves are encoded as from*128+to, drops
 * put the hand index in place of from, and 0x8000 marks promotion. Positive pieces and teban 1
 * belong to the first player, negative ones to the second.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

//盤と指し手生成（Searchが使う形で）
public class BannDataTest {

	//駒の配置 z,koma の組と持ち駒から局面を作る
	static BannData board(int[] komas,int[] moti,int[] moti2){
		BannData bann=new BannData();
		int[] b=new int[128];
		// komas alternates square and signed piece code.
		for (int i=0;i<komas.length;i+=2){b[komas[i]]=komas[i+1];}
		bann.copyBoard(b,moti,moti2);
		return bann;
	}

	static int[] hand(int koma,int n){
		// 16 slots indexed by piece code, matching the hand arrays that copyBoard takes.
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
		// The start position gives the first player 30 moves, each legal and none repeated.
		assertEquals(30,sa.num);
		for (int i=0;i<sa.num;i++){
			assertTrue(bann.IsEnable(1,sa.te[i],true));
			for (int j=0;j<i;j++){assertNotEquals(sa.te[j],sa.te[i]);}
		}
		// The pawn push 77 to 76 and the king step 59 to 68.
		assertTrue(has(sa,77*128+76));
		assertTrue(has(sa,59*128+68));
	}

	@Test
	public void susumeruModosuRestoresBoardHandsAndHash(){
		//先手：玉59 歩23(成れる) 角88、持ち駒金 ／ 後手：玉51 銀33
		BannData bann=board(new int[]{59,BannData.OU,23,BannData.FU,88,BannData.KA,
				51,-BannData.OU,33,-BannData.GI},hand(BannData.KI,1),new int[16]);
		// Snapshots taken before the moves, compared after all of them are undone.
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
			// Sides alternate, starting with the first player.
			teban=-teban;
		}
		assertEquals(BannData.TO,bann.bann[22]);
		assertEquals(BannData.KI,bann.bann[44]);
		assertEquals(1,bann.motidata[0][BannData.GI]);
		assertEquals(1,bann.motidata[1][BannData.KA]);
		//差分で作ったハッシュは作り直したものと同じ
		BannData fresh=board(new int[0],bann.motidata[0],bann.motidata[1]);
		// fresh computes its hashes from scratch, so equal values show that the incremental
		// updates in Susumeru agree.
		fresh.copyBoard(bann.bann,bann.motidata[0],bann.motidata[1]);
		assertEquals(fresh.hashcodebann,bann.hashcodebann);
		assertEquals(fresh.hashcodemoti,bann.hashcodemoti);

		// Undoes the five moves in reverse order of play.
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
		// The gold on 52 is protected by the pawn on 53, so the king on 51 has no escape.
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
		// A first-player pawn already stands on 57 in the same file, so a pawn drop on 55 is
		// refused while 45 in another file is allowed.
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
		// MakeDef should give only check evasions; the loop plays each move and checks that the
		// king is no longer in check.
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
		// 58 stays on the rook's file, so this king move remains in check.
		assertFalse(has(sa,59*128+58));
	}

	@Test
	public void pinAlongTheFileIsRecorded(){
		//先手玉59の前の金58を後手飛車51が縛る
		BannData bann=board(new int[]{59,BannData.OU,58,BannData.KI,51,-BannData.HI,11,-BannData.OU},
				new int[16],new int[16]);
		// SetSibariArray must run before getsibari and getexistsibari report pins.
		bann.SetSibariArray();
		assertNotEquals(0,bann.getsibari(0,58));
		assertEquals(1,bann.getexistsibari(0));
	}

	@Test
	public void jikiSeesTwoMajorPiecesOnTheBoard(){
		//飛角が盤上に２枚（残りは持ち駒）なら時駒の可能性あり
		BannData bann=board(new int[]{59,BannData.OU,51,-BannData.OU,28,BannData.HI,22,-BannData.KA},
				new int[16],new int[16]);
		Jiki jiki=new Jiki(bann);
		jiki.JikiHantei();
		// Two rooks or bishops on the board; JikiHantei must run before GetJiki and exist are
		// read.
		assertEquals(2,jiki.exist);
		assertEquals(1,jiki.GetJiki());
	}

	@Test
	public void resetEmptiesTheMoveList(){
		Sasite sa=new Sasite();
		// Add takes a move, a flag and a priority.
		sa.Add(77*128+76,0,1);
		sa.Reset();
		sa.Add(77*128+76,0,1);
		assertEquals(1,sa.num);
		assertEquals(77*128+76,sa.te[0]);
	}

	@Test
	public void discoveredCheckHorseStepsOrthogonally(){
		//先手香55の前の馬52が動けば空き王手
		BannData bann=board(new int[]{99,BannData.OU,51,-BannData.OU,52,BannData.UM,55,BannData.KY},
				new int[16],new int[16]);
		Sasite sa=new Sasite();
		new MakeOute(bann).Make(1,sa);
		// Moving the horse from 52 to 53 opens the lance on 55 onto the king on 51.
		assertTrue(has(sa,52*128+53));
	}

	//探索と同じ形で全指し手生成（深さ0）
	static Sasite basicMove(BannData bann){
		Sasite sa=new Sasite();
		BestData route=new BestData();
		// Set(route, teban 1, sa, depth 0) prepares the same state a search would, before
		// BasicMove fills sa.
		route.maxdepth=3;
		MakeSasite make=new MakeSasite(bann);
		make.Set(route,1,sa,0);
		make.BasicMove();
		return sa;
	}

	@Test
	public void dropsAttackAndBlockFromTheRightSquares(){
		//持ち駒の銀で後手金55を狙う：金の利かない64・44に打つ
		Sasite sa=basicMove(board(new int[]{99,BannData.OU,11,-BannData.OU,55,-BannData.KI},
				hand(BannData.GI,1),new int[16]));
		// Hand index 3 is the silver; 64 and 44 are the squares named in the comment above.
		assertTrue(has(sa,3*128+64));
		assertTrue(has(sa,3*128+44));
		//後手飛車99の横の利きを九段目の歩で止める
		sa=basicMove(board(new int[]{59,BannData.OU,11,-BannData.OU,99,-BannData.HI,78,BannData.KI},
				hand(BannData.FU,1),new int[16]));
		// A pawn drop on 79 blocks the rook's sideways line along the ninth rank toward the gold
		// on 78.
		assertTrue(has(sa,0*128+79));
	}

	@Test
	public void atariRecapturesWithTheCheapestPieceFirst(){
		//桂成41には後手玉と角52が利く：角で取られるので損
		BannData bann=board(new int[]{59,BannData.OU,51,-BannData.OU,52,-BannData.KA,33,BannData.KE,
				47,BannData.HI},new int[16],new int[16]);
		MakeAll make=new MakeAll(bann);
		// Atari leaves its result in tempflag; the knight promoting on 41 can be taken by the
		// bishop, so MINUS is set.
		make.Atari(1,33*128+41+0x8000);
		assertNotEquals(0,make.tempflag&MakeAll.MINUS);
		//後手角42を先手飛車２枚が狙うが、飛車12が玉より先に取り返す：取れる点はない
		bann=board(new int[]{59,BannData.OU,51,-BannData.OU,12,-BannData.HI,82,BannData.HI,45,BannData.HI,
				42,-BannData.KA},new int[16],new int[16]);
		EvalJ evalj=new EvalJ(bann);
		// Both exchange helpers must agree that the recapture on 42 gains nothing.
		assertEquals(0,evalj.GetAtariPoint(-1,evalj.exchange));
		assertEquals(0,new MakeAll(bann).Atari2(-1,42,evalj.exchange));
	}

	static int evalj(int gin1,int gin2){
		return new EvalJ(board(new int[]{59,BannData.OU,51,-BannData.OU,28,BannData.HI,gin1,BannData.GI,
				gin2,BannData.GI},new int[16],new int[16])).Eval(1);
	}

	@Test
	public void attackingSilverIsTheOneNearTheRook(){
		//飛車28の筋に近い銀が攻め駒(+15)、もう一枚は段で点がつく：76は77より高い
		assertEquals(2,evalj(27,76)-evalj(26,77));
	}
}
