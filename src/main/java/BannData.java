//盤データクラス　利きの情報も含む
public class BannData
{
	/**
	 * Piece kinds are positive codes. A promoted kind is its base kind plus 6, so FU 1 becomes TO
	 * 7 and HI 6 becomes RY 12. KI 13 and OU 14 have no promoted form. The board stores the kind
	 * with a sign giving its owner.
	 */
	public static final int FU=1;		//歩
	public static final int KY=2;	//香車
	public static final int KE=3;	//桂馬
	public static final int GI=4;	//銀
	public static final int KA=5;	//角
	public static final int HI=6;	//飛車
	public static final int TO=7;	//と金
	public static final int NY=8;	//成香
	public static final int NK=9;	//成桂
	public static final int NG=10;	//成銀
	public static final int UM=11;	//馬
	public static final int RY=12;	//龍王
	public static final int KI=13;	//金
	public static final int OU=14;	//玉

	/**
	 * Directions are offsets on the square index z = x*10 + y: a y step is ±1 and an x step is
	 * ±10. UE lowers y, which is the forward step for sente (teban 1), whose pieces start on rows
	 * 7 to 9.
	 */
	public static final int UE=-1;	//上
	public static final int SITA=1;	//下
	public static final int MIGI_UE=-11;	//右上
	public static final int HIDARI_UE=9;	//左上
	public static final int HIDARI=10;		//左
	public static final int MIGI=-10;		//右
	public static final int MIGI_SITA=-9;	//右下
	public static final int HIDARI_SITA=11;	//左下

	/**
	 * The knight jumps are composites: TOBI_MIGI is MIGI plus two UE steps (-10-2 = -12), and
	 * TOBI_HIDARI is HIDARI plus two UE steps (10-2 = 8).
	 */
	public final static int TOBI_HIDARI=8;//跳び左
	public final static int TOBI_MIGI=-12;//跳び右

	/**
	 * Added to a source square in kikiplace2 to mark an indirect entry, so 10028 means an indirect
	 * attack from square 28; RKANSETSU strips the offset.
	 */
	public final static int KANSETU=10000;	//間接

	//手合い
	public static final int HIRATE=0;
	/**
	 * BannSyoki applies these codes cumulatively from OTI_TWO up, because it tests them with >=; a
	 * negated code removes gote's pieces instead.
	 */
	public static final int OTI_KA=1;
	public static final int OTI_HI=2;
	public static final int OTI_TWO=3;
	public static final int OTI_FOUR=4;
	public static final int OTI_SIX=5;
	public static final int OTI_EIGHT=6;
	public static final int OTI_TEN=7;

	/**
	 * Maps a drop code (the origin field 0..6 of a drop move) to the piece kind taken from the
	 * hand.
	 */
	private int[] data={FU,KY,KE,GI,KI,KA,HI};//持ち駒情報登録用テーブル
	/**
	 * Indexed by x*10 + y; 0 is empty, a positive value is a sente piece and a negative value is a
	 * gote piece.
	 */
	public int bann[];		//盤の情報　int型
	/**
	 * True exactly for 11..99 with y not 0; the padding lets a ray step one square past any edge
	 * and still stay inside the array.
	 */
	public boolean[] bangai;	//盤の外はfalse
	/**
	 * kikinum/kikiplace count and list the source squares of one-step attacks; kikinum2/kikiplace2
	 * do the same for sliding rays, including the indirect entries offset by KANSETU.
	 */
	public int[][] kikinum,kikinum2;//利き数　[0][]:先手利き　[1][]:後手の利き
	public int[][][] kikiplace,kikiplace2;//[0][]:先手の利き 　[1][]:後手の利き
	public int[][] motidata;		//駒数　持ち駒の数ひとつも持っていない時０
	/**
	 * nihu[pos][x] is true while side pos has an unpromoted pawn on file x; AddKoma and RemoveKoma
	 * keep it current.
	 */
	public boolean[][] nihu;		//２歩判定用　第一要素は先後フラグ　第２要素はX軸の値　
	/**
	 * Promotion table indexed as in isnari: 0 marks a promoting move as illegal, 1 makes IsEnable
	 * (with com) reject the non-promoting move, and 2 allows both.
	 */
	public int[] nari;			//成れるフラグ
	/**
	 * Raised by one for each attack entry added to a square and lowered by one for each entry
	 * removed.
	 */
	public int[] updatebann;
	/**
	 * Piece lists per side: komapos[kind][i] is a square and komanum[kind] is the count.
	 */
	public KomaInBann[] komain;
	public int[] komabuffer;	//各升の駒のkomapos内での添字

	/**
	 * One record per ply: the move, the mover, the moved and captured pieces, the promotion flag,
	 * and the hashes held before the move.
	 */
	private MStack mstack;
	/**
	 * Holds rays lifted by UpdateKikiLine2 until they are recast; lpos is its fill and must be 0
	 * between moves.
	 */
	private LStack lstack;
	private int mpos;
	private int lpos;

	/**
	 * The code for square z of side pos is stored at z + pos*128, with 0 meaning none.
	 */
	private int sibari[];		//縛り情報
	private int existsibari[];	//縛りの有無

	/**
	 * Kinds whose one-step attacks come from the angle table; KY, KA and HI have none.
	 */
	private static boolean addflag[];	//近接の利きを登録する駒のフラグ
	private static boolean addlineflag[];//飛車、角、香車の特殊処理登録用フラグ
	/**
	 * Nine slots per kind starting at kind*9, with the list ending at the first 0; gote's lists
	 * start 135 slots later.
	 */
	private static int angle[];//利き情報登録用テーブル

	/**
	 * hashcodebann is the XOR of one random key per square, chosen by the piece on it (or by
	 * emptiness); hashcodemoti is a sum of bit[] values over gote's hand only.
	 */
	public long hashcodebann;
	public long hashcodemoti;
	private HashRandom hash;

	/**
	 * Bit 1 qualifies a piece for walk 0, bit 2 for walks 1 to 3 and bit 4 for the diagonal walks
	 * 4 to 7; HI and RY carry 3, so they qualify for walks 0 to 3.
	 */
	private static int sibari_check[];
	private static int sibari_angle[]={UE,SITA,MIGI,HIDARI,MIGI_UE,HIDARI_SITA,HIDARI_UE,MIGI_SITA};
	/**
	 * bit[] values for promoted kinds equal those of their base kinds, so a captured promoted
	 * piece adds the same amount as the demoted piece it becomes.
	 */
	private int bit[];

	static{
		addflag=new boolean[OU+1];
		addflag[FU]=true;addflag[KE]=true;addflag[GI]=true;addflag[KI]=true;
		addflag[TO]=true;addflag[NY]=true;addflag[NK]=true;addflag[NG]=true;
		addflag[UM]=true;addflag[RY]=true;
		addflag[OU]=true;


		addlineflag=new boolean[OU+1];
		addlineflag[KY]=true;addlineflag[KA]=true;addlineflag[HI]=true;
		addlineflag[NY]=true;
		addlineflag[UM]=true;addlineflag[RY]=true;

		int i;
		// 135 = 15 kinds (0..OU) times 9 slots.
		final int gote=135;	//後手の利きの開始位置

		//駒*9の位置から0が来るまでを利きとして登録
		angle=new int[270];

		angle[FU*9]=UE;
		angle[gote+FU*9]=SITA;

		// Gote's knight offsets are the negated sente ones, which mirror the jump through the
		// board.
		angle[KE*9]=TOBI_MIGI;
		angle[KE*9+1]=TOBI_HIDARI;
		angle[gote+KE*9]=-TOBI_HIDARI;
		angle[gote+KE*9+1]=-TOBI_MIGI;

		angle[GI*9]=UE;
		angle[GI*9+1]=MIGI_UE;
		angle[GI*9+2]=HIDARI_UE;
		angle[GI*9+3]=MIGI_SITA;
		angle[GI*9+4]=HIDARI_SITA;
		angle[gote+GI*9]=SITA;
		angle[gote+GI*9+1]=MIGI_SITA;
		angle[gote+GI*9+2]=HIDARI_SITA;
		angle[gote+GI*9+3]=MIGI_UE;
		angle[gote+GI*9+4]=HIDARI_UE;

		//金と同じ動きの駒
		int[] kinlike={TO,NY,NK,NG,KI};
		for (i=0;i<kinlike.length;i++){
			int k=kinlike[i]*9;
			angle[k]=UE;
			angle[k+1]=MIGI_UE;
			angle[k+2]=HIDARI_UE;
			angle[k+3]=MIGI;
			angle[k+4]=HIDARI;
			angle[k+5]=SITA;
			k+=gote;
			angle[k]=SITA;
			angle[k+1]=MIGI_SITA;
			angle[k+2]=HIDARI_SITA;
			angle[k+3]=MIGI;
			angle[k+4]=HIDARI;
			angle[k+5]=UE;
		}

		//馬の近接の利き
		angle[UM*9]=UE;
		angle[UM*9+1]=MIGI;
		angle[UM*9+2]=HIDARI;
		angle[UM*9+3]=SITA;
		angle[gote+UM*9]=SITA;
		angle[gote+UM*9+1]=MIGI;
		angle[gote+UM*9+2]=HIDARI;
		angle[gote+UM*9+3]=UE;

		//龍の近接の利き
		angle[RY*9]=MIGI_UE;
		angle[RY*9+1]=HIDARI_UE;
		angle[RY*9+2]=MIGI_SITA;
		angle[RY*9+3]=HIDARI_SITA;
		angle[gote+RY*9]=MIGI_SITA;
		angle[gote+RY*9+1]=HIDARI_SITA;
		angle[gote+RY*9+2]=MIGI_UE;
		angle[gote+RY*9+3]=HIDARI_UE;

		angle[OU*9]=UE;
		angle[OU*9+1]=MIGI_UE;
		angle[OU*9+2]=HIDARI_UE;
		angle[OU*9+3]=MIGI;
		angle[OU*9+4]=HIDARI;
		angle[OU*9+5]=HIDARI_SITA;
		angle[OU*9+6]=SITA;
		angle[OU*9+7]=MIGI_SITA;
		angle[gote+OU*9]=SITA;
		angle[gote+OU*9+1]=MIGI_SITA;
		angle[gote+OU*9+2]=HIDARI_SITA;
		angle[gote+OU*9+3]=MIGI;
		angle[gote+OU*9+4]=HIDARI;
		angle[gote+OU*9+5]=UE;
		angle[gote+OU*9+6]=HIDARI_UE;
		angle[gote+OU*9+7]=MIGI_UE;

		// 0 means the kind never qualifies in SetSibariArray.
		sibari_check=new int[OU+1];
		for (i=0;i<sibari_check.length;i++){sibari_check[i]=0;}
		sibari_check[KY]=1;
		sibari_check[KA]=4;
		sibari_check[HI]=3;
		sibari_check[UM]=4;
		sibari_check[RY]=3;
	}




	//コンストラクタ　初期を代入

	public BannData(){
		bit=new int[OU+1];
		for (int i=0;i<bit.length;i++){bit[i]=0;}

		bit[FU]=0x00001;
		bit[KY]=0x00020;
		bit[KE]=0x00100;
		bit[GI]=0x00800;
		bit[KA]=0x20000;
		bit[HI]=0x80000;
		bit[TO]=0x00001;
		bit[NY]=0x00020;
		bit[NK]=0x00100;
		bit[NG]=0x00800;
		bit[UM]=0x20000;
		bit[RY]=0x80000;
		bit[KI]=0x04000;

		//配列の確保
		bann=new int[128];
		bangai=new boolean[128];
		motidata=new int[2][16];
		kikinum=new int[2][128];
		kikinum2=new int[2][128];
		kikiplace=new int[2][128][9];
		kikiplace2=new int[2][128][9];

		nihu=new boolean[2][16];		//二歩はＸの値(0-9)
		// 2*16*16*16 = 8192 entries, matching the 4-bit fields packed in isnari.
		nari=new int[16*16*16*2];

		updatebann=new int[128];

		komain=new KomaInBann[2];
		komain[0]=new KomaInBann();
		komain[1]=new KomaInBann();
		komabuffer=new int[128];

		hash=new HashRandom();
		mstack=new MStack();
		lstack=new LStack();

		mpos=0;	//スタックpointerの初期化
		lpos=0;

		sibari=new int[256];
		existsibari=new int[2];

		// 0 is HIRATE, so the full starting position is set up.
		BannSyoki(0);//盤の初期化
	}

	//盤の初期化　初期配置をセットし最後にMakeKiki()で利きを作成する

	public void BannSyoki(int teai){
		//盤にデータを代入

		for (int i=0;i<bann.length;i++){
			// For example, 20 and 35 give false and true, because y = 0 marks the padding column.
			bann[i]=0;
			if((i>=11&&i<=99)&&(i%10!=0)){ bangai[i]=true;}
			else{bangai[i]=false;}
		}

		//利き数と持ち駒の初期化
		for (int i=0;i<128;i++){
			kikinum[0][i]=0;kikinum[1][i]=0;
			kikinum2[0][i]=0;kikinum2[1][i]=0;
		}
		for (int i=0;i<motidata[0].length;i++){
			motidata[0][i]=0;motidata[1][i]=0;
		}

		// Every entry starts true, then MakeKiki clears files 1 to 9 and re-marks the files
		// holding pawns; indices 0 and 10 to 15 stay true.
		for (int i=0;i<nihu[0].length;i++){nihu[0][i]=true;nihu[1][i]=true;}

		for (int i=0;i<komabuffer.length;i++){komabuffer[i]=0;}
		for (int i=0;i<kikiplace[0].length;i++){
			for (int k=0;k<kikiplace[0][0].length;k++){
				kikiplace[0][i][k]=0;kikiplace[1][i][k]=0;
				kikiplace2[0][i][k]=0;kikiplace2[1][i][k]=0;
			}
		}

		for (int i=0;i<nari.length;i++){nari[i]=0;}

		// Every entry is first reset to 0, and the later tests then overwrite it for pieces
		// entering, leaving or moving within the promotion zone.
		for (int pos=0;pos<=1;pos++){
			for (int koma=FU;koma<=OU;koma++){
				for (int oldy=1;oldy<=9;oldy++){
					for (int y=1;y<=9;y++){
						setisnari(pos,koma,oldy,y,0);
						// For example, a sente pawn moving from y 4 to y 3 gets 1, so IsEnable
						// with com refuses to let it stay unpromoted.
						if((pos==0&&koma==FU)&&(oldy<=4||y<=3)){
							setisnari(pos,koma,oldy,y,1);
						}
						if((pos==0&&koma==KY)&&y<=2){
							setisnari(pos,koma,oldy,y,1);
						}
						if((pos==0&&koma==KY)&&y==3){
							setisnari(pos,koma,oldy,y,2);
						}
						if((pos==0&&koma==KE)&&y<=2){
							setisnari(pos,koma,oldy,y,1);
						}
						if((pos==0&&koma==KE)&&y==3){
							setisnari(pos,koma,oldy,y,2);
						}
						if((pos==0&&koma==GI)&&(oldy<=3||y<=3)){
							setisnari(pos,koma,oldy,y,2);
						}
						if((pos==0&&koma==KA)&&(oldy<=3||y<=3)){
							setisnari(pos,koma,oldy,y,1);
						}
						if((pos==0&&koma==HI)&&(oldy<=3||y<=3)){
							setisnari(pos,koma,oldy,y,1);
						}
						if((pos==1&&koma==FU)&&(oldy>=6||y>=7)){
							setisnari(pos,koma,oldy,y,1);
						}
						if((pos==1&&koma==KY)&&y>=8){
							setisnari(pos,koma,oldy,y,1);
						}
						if((pos==1&&koma==KY)&&y==7){
							setisnari(pos,koma,oldy,y,2);
						}
						if((pos==1&&koma==KE)&&y>=8){
							setisnari(pos,koma,oldy,y,1);
						}
						if((pos==1&&koma==KE)&&y==7){
							setisnari(pos,koma,oldy,y,2);
						}
						if((pos==1&&koma==GI)&&(oldy>=7||y>=7)){
							setisnari(pos,koma,oldy,y,2);
						}
						if((pos==1&&koma==KA)&&(oldy>=7||y>=7)){
							setisnari(pos,koma,oldy,y,1);
						}
						if((pos==1&&koma==HI)&&(oldy>=7||y>=7)){
							setisnari(pos,koma,oldy,y,1);
						}
					}
				}
			}
		}
		komain[0].Init();komain[1].Init();
		// Gote's pieces are negative on rows 1 to 3 and sente's are positive on rows 7 to 9.
		bann[11]=-KY;	bann[19]=KY;	bann[99]=KY;	bann[91]=-KY;
		bann[21]=-KE;	bann[81]=-KE;	bann[29]=KE;	bann[89]=KE;
		bann[31]=-GI;	bann[71]=-GI;	bann[39]=GI;	bann[79]=GI;
		bann[41]=-KI;	bann[61]=-KI;	bann[49]=KI;	bann[69]=KI;
		bann[22]=-KA;	bann[88]=KA;	bann[82]=-HI;	bann[28]=HI;
		bann[51]=-OU;	bann[59]=OU;
		for (int i=1;i<=9;i++){
			bann[i*10+3]=-FU;	bann[i*10+7]=FU;
		}
		//駒落ち
		if ((teai==OTI_KA)||(teai>=OTI_TWO)){bann[88]=0;}
		if ((teai==OTI_HI)||(teai>=OTI_TWO)){bann[28]=0;}

		if (teai>=OTI_FOUR)  {bann[19]=0;  bann[99]=0;}
		if (teai>=OTI_SIX) {bann[29]=0;  bann[89]=0;}
		if (teai>=OTI_EIGHT) {bann[39]=0;  bann[79]=0;}
		if (teai>=OTI_TEN) {bann[49]=0;  bann[69]=0;}

		if ((-teai==OTI_KA)||(-teai>=OTI_TWO)){bann[22]=0;}
		if ((-teai==OTI_HI)||(-teai>=OTI_TWO)){bann[82]=0;}

		if (-teai>=OTI_FOUR)  {bann[91]=0;  bann[11]=0;}
		if (-teai>=OTI_SIX) {bann[81]=0;  bann[21]=0;}
		if (-teai>=OTI_EIGHT) {bann[71]=0;  bann[31]=0;}
		if (-teai>=OTI_TEN) {bann[61]=0;  bann[41]=0;}

		// true also resets both stacks and stores the root hash.
		MakeKiki(true);
	}


	/**
	 * A pass (0) is always accepted. A board move passes only when oxy appears in teban's step or
	 * ray list on nxy, so the attack tables must match the current position. Entries marked with
	 * KANSETU never equal a real square, so they never match.
	 */
	public boolean IsEnable(int teban,int sasite,boolean com){
		if (sasite==0){return true;}
		int oxy=OXY(sasite);
		int nxy=NXY(sasite);

		int pos=POS(teban);
		// NXY can reach 127, so the range test must come before indexing bangai.
		if(nxy>99||nxy<11||oxy>99||bangai[nxy]==false){return false;}	//盤外への手
		// Origin codes 0..6 are drops, using the data table.
		if (oxy>=0&&oxy<=6){		//持ち駒
			if (motidata[pos][data[oxy]]==0){return false;}	//駒がない
			if (oxy==0&&nihu[pos][getbannx(nxy)]){return false;}//二歩
			if (bann[nxy]!=0){return false;}	//駒が既にある

			if (teban==1){//先手の場合
				if (oxy<=2&&getbanny(nxy)==1){return false;}	//歩・香・桂は一段目に打てない
				if (oxy==2&&getbanny(nxy)==2){return false;}	//桂馬
			}else{
				if (oxy<=2&&getbanny(nxy)==9){return false;}
				if (oxy==2&&getbanny(nxy)==8){return false;}
			}
			return true;
		}else if (oxy<11){return false;}	//怪しい手
		if (bann[nxy]*teban>0)  {return false;}		//自分の駒がある
		if ((bann[oxy]*teban<=0)){return false;}//自分の駒でない
		// Only with com set: a promoting move (above 32767) where the table holds 0, or a plain
		// move where it holds 1, is refused.
		if((com)&&((isnari(pos,Math.abs(bann[oxy]),getbanny(oxy),getbanny(nxy))==0&&sasite>32767)//成れない位置での成り、成らなければならない位置での不成
				||(isnari(pos,Math.abs(bann[oxy]),getbanny(oxy),getbanny(nxy))==1&&sasite<32767))){return false;}

		for (int i=0;i<kikinum[pos][nxy];i++){if (kikiplace[pos][nxy][i]==oxy){
			// A promoting move is accepted only for kinds FU to HI; promoted pieces, KI and OU are
			// refused.
			if (sasite<32767||(Math.abs(bann[oxy])<=HI)){return true;}
		}}
		for (int i=0;i<kikinum2[pos][nxy];i++){if (kikiplace2[pos][nxy][i]==oxy){
			if(sasite<32767||(Math.abs(bann[oxy])<=HI)){return true;}

		}}
		return false;
	}

	/**
	 * Reads the king squares from komain, so the piece lists must be current. teban flips before
	 * each side is scanned, so side -1 (pos 1) is scanned first.
	 */
	public void SetSibariArray(){
		existsibari[0]=0;existsibari[1]=0;
		int i,j;
		int teban;
		teban=1;
		for (int k=0;k<256;k++){sibari[k]=0;}
		for (int k=0;k<2;k++){
			teban*=-1;
			int pos=POS(teban);
			int ou=komain[pos].komapos[OU][0];
			for (i=0;i<8;i++){
				// Each walk steps away from the king by -sibari_angle[i]*teban, so gote's walks
				// are mirrored.
				j=ou-sibari_angle[i]*teban;
				while(bangai[j]&&bann[j]==0){
					j-=sibari_angle[i]*teban;
				}
				// The first piece of the king's own side on the walk becomes the candidate; the
				// walk then continues past it to the next piece.
				if(bangai[j]&&bann[j]*teban>=0){	//守り駒発見
					int spos=j;					//守り駒の位置
					j-=sibari_angle[i]*teban;
					while(bangai[j]&&bann[j]==0){
						j-=sibari_angle[i]*teban;
					}
					if(bangai[j]&&bann[j]*teban<=0){
						int koma=Math.abs(bann[j]);
						// Walk 0 needs bit 1, walks 1 to 3 need bit 2 and walks 4 to 7 need bit 4.
						if (((i<=0)&&(sibari_check[koma]&0x01)!=0)	//香
				         ||((i>=1&&i<=3)&&(sibari_check[koma]&0x02)!=0)//飛
				         ||((i>=4)&&(sibari_check[koma]&0x04)!=0)){//角
							// The direction index i maps to a pin code: i 0-1 give 1, i 2-3 give
							// 2, i 4-5 give 4 and i 6-7 give 8.
							sibari[spos+(pos*128)]=1<<(i/2);
							existsibari[pos]=1;
						}
					}
				}
			}
		}
	}


	/**
	 * Makes move sasite for teban and pushes a record that Modosu pops; the calls must pair up in
	 * reverse order.
	 */
	public void Susumeru(int teban,int sasite){
		int pos=POS(teban);int pos2=RPOS(teban);
		int nxy=NXY(sasite);
		int oxy=OXY(sasite);
		mstack.nari[mpos]=0;mstack.tori[mpos]=0;

		// The hash saved here is the one before the move, which GetHashCodeBefore reads back.
		mstack.hashcodebann[mpos]=hashcodebann;
		mstack.hashcodemoti[mpos]=hashcodemoti;
		if (sasite==0){
			mstack.sasite[mpos]=0;
			mpos++;
			return;
		}

		// The promotion bit is kept in mstack.nari and stripped from sasite, so the stored move
		// lacks it.
		if (sasite>0x8000){
			mstack.nari[mpos]=1;
			sasite=sasite&0x7fff;
		}

		// Rays passing through the origin and target squares are lifted while bann still shows the
		// old position. The loop after Add recasts them against the new board, so a ray that a
		// departing piece blocked now runs on.
		if (kikinum2[pos][oxy]>0&&bangai[oxy]){UpdateKikiLine2(teban,oxy,oxy);}
		if (kikinum2[pos2][oxy]>0&&bangai[oxy]){UpdateKikiLine2(-teban,oxy,nxy);}

		if (kikinum2[pos][nxy]>0){UpdateKikiLine2(teban,nxy,oxy);}
		if (kikinum2[pos2][nxy]>0){UpdateKikiLine2(-teban,nxy,nxy);}

		// Remove reads bann[oxy] for the owner and the kind, so it must run before that square is
		// cleared below.
		if (oxy>=11){
			Remove(pos,Math.abs(bann[oxy]),oxy);mstack.koma[mpos]=bann[oxy];
		}else{
			DecMotigoma(pos,data[oxy]);
			mstack.koma[mpos]=data[oxy]*teban;	//打つ駒
		}
		if (mstack.nari[mpos]>0){//成り
			RemoveKoma(mstack.koma[mpos],oxy);
			// For example, a gote silver -4 becomes -10 (NG).
			mstack.koma[mpos]+=6*teban;
		}

		if(teban*bann[nxy]<0){	//駒を取る
			Remove(pos2,Math.abs(bann[nxy]),nxy);
			// The captured piece goes into the mover's hand demoted: capturing -12 (RY) adds an
			// HI.
			IncMotigoma(pos,ToMotigoma(bann[nxy]));
			mstack.tori[mpos]=bann[nxy];
			RemoveKoma(mstack.tori[mpos],nxy);
		}

		bann[oxy]=0;
		bann[nxy]=mstack.koma[mpos];

		Add(pos,Math.abs(bann[nxy]),nxy);
		while (lpos>0) {
			lpos--;
			AddLineKiki(lstack.xy[lpos],lstack.angle[lpos]);
		}

		// A plain move keeps the piece's slot in the list. A promotion removed the old kind at the
		// origin above and adds the new kind here, and a drop only adds.
		if (mstack.nari[mpos]==0 && oxy >=11){//成り以外の移動の場合
			UpdateKoma(mstack.koma[mpos],oxy,nxy);
		}else{								//成り、または打つ場合
			AddKoma(mstack.koma[mpos],nxy);
		}
		mstack.teban[mpos]=teban;
		mstack.sasite[mpos]=sasite;
		mpos++;
	}


	/**
	 * Undoes the latest Susumeru by mirroring its steps; the record at mpos-1 must come from that
	 * call.
	 */
	public void Modosu(){
		mpos--;
		if (mstack.sasite[mpos]==0){
			return;
		}

		int teban=mstack.teban[mpos];
		int sasite=mstack.sasite[mpos]&0x7fff;
		int z=NXY(sasite);
		int oldz=OXY(sasite);
		// Drop codes 0..6 give x = 0, which separates drops from board moves below.
		int oldx=getbannx(oldz);
		int pos=POS(teban);
		int pos2=RPOS(teban);

		// The same ray lifting as in Susumeru, with the match squares swapped because the pieces
		// move back.
		if (kikinum2[pos][oldz]>0&&bangai[oldz]){UpdateKikiLine2(teban,oldz,z);}
		if (kikinum2[pos][z]>0){UpdateKikiLine2(teban,z,z);}
		if (kikinum2[pos2][oldz]>0&&bangai[oldz]){UpdateKikiLine2(-teban,oldz,oldz);}
		if (kikinum2[pos2][z]>0){UpdateKikiLine2(-teban,z,oldz);}

		Remove(pos,Math.abs(bann[z]),z);
		// Puts the captured piece back, or 0 if there was none.
		bann[z]=mstack.tori[mpos];
		if (oldx!=0){	//盤上からの移動の場合

			if (mstack.nari[mpos]==1){	//成り
				RemoveKoma(mstack.koma[mpos],z);
			}
			// nari is 0 or 1, so 6*teban is subtracted only after a promotion.
			mstack.koma[mpos]-=6*teban*mstack.nari[mpos];

			bann[oldz]=mstack.koma[mpos];
		}else{								//持ち駒から
			RemoveKoma(mstack.koma[mpos],z);
			// koma*teban turns the signed dropped piece into a positive hand kind, e.g. -3 * -1 =
			// 3.
			IncMotigoma(pos,mstack.koma[mpos]*teban);
		}

		if (mstack.tori[mpos]!=0){	//取り駒がある場合
			Add(pos2,Math.abs(bann[z]),z);
			DecMotigoma(pos,ToMotigoma(mstack.tori[mpos]));
		}


		// bangai is false for drop codes, so an undone drop is not re-added to the board.
		if (bangai[oldz]){Add(pos,Math.abs(bann[oldz]),oldz);}
		while (lpos>0) {
			lpos--;
			AddLineKiki(lstack.xy[lpos],lstack.angle[lpos]);
		}

		if(mstack.nari[mpos]==1){	//成りの復元
			AddKoma(mstack.koma[mpos],oldz);
		}else if(oldx!=0){	//盤上からの復元
			UpdateKoma(mstack.koma[mpos],z,oldz);
		}

		if (mstack.tori[mpos]!=0){	//取り駒がある場合
			AddKoma(mstack.tori[mpos],z);
		}
	}



	/**
	 * Adds both kinds of attacks for piece koma of side pos on z; for KY the direction -OWN gives
	 * UE for sente and SITA for gote.
	 */
	private void Add(int pos,int koma,int z) {
		if (addflag[koma]==true){AddKiki(pos,koma,z);}
		if (addlineflag[koma]!=true){return;}	//香車、角、飛車、馬、龍の走る利き
		switch (koma){
			case KY:
				AddLineKiki(z,-OWN(bann[z]));	break;
			case KA:	case UM:
				AddLineKiki(z,MIGI_UE);	AddLineKiki(z,MIGI_SITA);
				AddLineKiki(z,HIDARI_UE);AddLineKiki(z,HIDARI_SITA);	break;
			case HI:	case RY:
				AddLineKiki(z,UE);AddLineKiki(z,SITA);
				AddLineKiki(z,HIDARI);	AddLineKiki(z,MIGI);	break;
		}
	}


	private void Remove(int pos,int koma,int z) {
		int teban;
		if (addflag[koma]==true){RemoveKiki(pos,koma,z);}
		if (addlineflag[koma]!=true){return;}
		switch (koma){
			case KY:
				teban=OWN(bann[z]);
				RemoveLineKiki(z,-teban);	break;
			case KA:	case UM:
				RemoveLineKiki(z,MIGI_UE);RemoveLineKiki(z,MIGI_SITA);
				RemoveLineKiki(z,HIDARI_UE);RemoveLineKiki(z,HIDARI_SITA);break;
			case HI:	case RY:
				RemoveLineKiki(z,SITA);RemoveLineKiki(z,UE);
				RemoveLineKiki(z,HIDARI);	RemoveLineKiki(z,MIGI);	break;
		}
	}


	/**
	 * Walks the angle list for koma and side pos, giving one entry per step target with source z.
	 */
	private void AddKiki(int pos,int koma,int z) {
		int i=koma*9+135*pos;
		while (angle[i]!=0){
			AddKikiDetail(pos,z+angle[i],z);  i++;
		}
	}


	private void RemoveKiki(int pos,int koma,int z) {
		int i=koma*9+135*pos;
		while (angle[i]!=0){
			RemoveKikiDetail(0,pos,angle[i]+z,z);  i++;
		}
	}

	/**
	 * Appends at the list's current end; the list holds at most 9 sources.
	 */
	private void AddKikiDetail(int pos,int topos,int fpos){
		kikiplace[pos][topos][kikinum[pos][topos]]=fpos;
		kikinum[pos][topos]++;
		updatebann[topos]++;
	}


	/**
	 * mode 0 edits the step lists and mode 1 edits the ray lists.
	 */
	private void RemoveKikiDetail(int mode,int pos,int topos,int fpos) {
		int i=0;
		if (mode==0){
			// Swap-remove: the last entry fills the gap, so [37,48,39] minus 37 becomes [39,48]
			// with count 2.
			if (kikinum[pos][topos]!=1){	//配列がもう一個のみの場合は直接デクリメントでＯＫ
				while (kikiplace[pos][topos][i]!=fpos){i++;}
				kikiplace[pos][topos][i]=kikiplace[pos][topos][kikinum[pos][topos]-1];
			}
			updatebann[topos]--;
			kikinum[pos][topos]--;
		}else if (mode==1){
			int num=kikinum2[pos][topos];
			// The search is bounded by the count, and a source that is not found leaves everything
			// unchanged.
			while ((kikiplace2[pos][topos][i]!=fpos)&&(i<num)){i++;}
			if (i==num){return;}	//見つからない場合

			kikiplace2[pos][topos][i]=kikiplace2[pos][topos][num-1];
			updatebann[topos]--;
			kikinum2[pos][topos]--;
		}
	}

	/**飛び駒の利きを登録する
	 * @param z 駒の位置
	 * @param mz 移動量
	 * */

	private void AddLineKiki(int z, int mz) {
		// Steps from z by mz, marking each square, and stops at the first occupied square or the
		// board edge.
		int oldz=z;
		int teban=OWN(bann[z]);
		int pos=POS(teban);
		int kan=0;
		int kkan=0;	//間接利き用
		int koma=bann[oldz];

		int i=0;
		while(true){
			z+=mz;
			if (bangai[z]==false){return;}
			if (kan==1){kkan=KANSETU;}
			AddKikiDetailLine(pos,z,oldz+kkan);
			if (bann[z]==0){continue;}

			//味方の駒がその先に利いていれば間接利きとして登録
			if((bangai[z+mz]!=true)||(koma*bann[z]<0)){return;}
			for (i=0;i<kikinum[pos][z+mz];i++){
				if (kikiplace[pos][z+mz][i]==z){
					AddKikiDetailLine(pos,z+mz,oldz+KANSETU);
					break;
				}
			}

			return;
		}
	}


	/**
	 * The exact reverse of AddLineKiki; it must run while the board still matches the state the
	 * ray was cast on.
	 */
	private void RemoveLineKiki(int z, int mz) {
		int oldz=z;
		int teban;
		teban=bann[z]>0?1:-1;
		int pos=POS(teban);
		int kan=0;
		int kkan=0;	//間接利き用
		int koma=bann[oldz];

		while(true){
			z+=mz;
			if (bangai[z]==false){return;}
			if (kan==1){kkan=KANSETU;}
			RemoveKikiDetail(1,pos,z,oldz+kkan);
			if (bann[z]==0){continue;}
			if((bangai[z+mz]!=true)||(koma*bann[z]<0)){return;}
			for (int i=0;i<kikinum[pos][z+mz];i++){
				if (kikiplace[pos][z+mz][i]==z){
					RemoveKikiDetail(1,pos,z+mz,oldz+KANSETU);
					break;
				}
			}
			return;
		}
	}


	/**
	 * For each direct ray of side teban that reaches oxy, except the one from match, the unit step
	 * from its source toward oxy is rebuilt, the ray is removed and it is pushed on lstack to be
	 * recast later.
	 */
	private void UpdateKikiLine2(int teban,int oxy,int match){
		int mz;
		int lxy;
		int pos=POS(teban);
		mz=0;
		int num=kikinum2[pos][oxy];
		for (int z=0;z<num;z++){
			lxy=kikiplace2[pos][oxy][z];
			// The match source is skipped because that piece's rays are removed and re-added by
			// the caller through Remove and Add.
			if ((lxy>KANSETU)||(lxy==match)){	//間接利きと指定位置は除く
				continue;
			}
			mz=0;
			// For example, a bishop on 88 reaching 55: x 8>5 gives -10 and y 8>5 gives -1, so the
			// step is -11 (MIGI_UE).
			if (getbannx(lxy)<getbannx(oxy)){mz=mz+10;	}	//ｘ＋１
			else if (getbannx(lxy)>getbannx(oxy)){mz=mz-10;	}	//ｘ−１
			if (getbanny(lxy)<getbanny(oxy)){mz=mz+1;	}	//ｙ＋１
			else if (getbanny(lxy)>getbanny(oxy)){mz=mz-1;	}	//ｙー１
			lstack.xy[lpos]=lxy;
			lstack.angle[lpos]=mz;
			RemoveLineKiki(lstack.xy[lpos],lstack.angle[lpos]);
			lpos++;
		}
	}

	private void AddKikiDetailLine(int pos,int topos,int fpos){
		kikiplace2[pos][topos][kikinum2[pos][topos]]=fpos;
		kikinum2[pos][topos]++;
		updatebann[topos]++;
	}




	/**利き情報を作り直す
	 * */
	public void RestructKiki(){
		// Clears all attack and piece-list data, then rebuilds it from bann and motidata; the move
		// stacks and mpos are kept.
		int len;
		int i;
		komain[0].Init();komain[1].Init();
		len=kikinum[0].length;
		for (i=0;i<len;i++){
			kikinum[0][i]=0;kikinum[1][i]=0;
			kikinum2[0][i]=0;kikinum2[1][i]=0;
		}
		len=kikiplace[0].length;
		int len2=kikiplace[0][0].length;
		for (i=0;i<len;i++){
			for (int j=0;j<len2;j++){
				kikiplace[0][i][j]=0;kikiplace[1][i][j]=0;
				kikiplace2[0][i][j]=0;kikiplace2[1][i][j]=0;
			}
		}
		len=komabuffer.length;
		for(i=0;i<len;i++){komabuffer[i]=0;}

		MakeKiki(false);
	}

	/**盤面から利き、駒の位置、ハッシュを作成する
	 * */
	private void MakeKiki(boolean init){
		// Two passes are needed because AddLineKiki reads the step lists of friendly blockers to
		// place indirect entries, so every step attack must exist first.
		int teban;
		int z;
		//近接の利きの登録
		for (z=11;z<=99;z++){
			if(bann[z]>0){teban=1;}else{teban=-1;}
			switch(Math.abs(bann[z])){
				case FU:case KE:case GI:case TO:case NY:
				case NK:case NG:case KI:
				case OU:Add(POS(teban),Math.abs(bann[z]),z);
					AddKoma(bann[z],z);
					break;
				// UM and RY get only their step attacks here; their rays and piece-list entries
				// come in the second pass.
				case UM:case RY:
					AddKiki(POS(teban),Math.abs(bann[z]),z);
					break;
			}
		}
		//走る利きの登録
		for (z=11;z<=99;z++){
			// Pieces handled here are added to the piece lists in this pass instead of the first
			// one.
			switch (Math.abs(bann[z])){
				case KY:
					if (bann[z]==KY){AddLineKiki(z,UE);}
					else{AddLineKiki(z,SITA);}
					AddKoma(bann[z],z);
					break;
				case KA:	case UM:
					AddLineKiki(z,MIGI_UE);AddLineKiki(z,MIGI_SITA);
					AddLineKiki(z,HIDARI_UE);AddLineKiki(z,HIDARI_SITA);
					AddKoma(bann[z],z);	break;
				case HI:	case RY:
					AddLineKiki(z,UE);AddLineKiki(z,SITA);
					AddLineKiki(z,HIDARI);AddLineKiki(z,MIGI);
					AddKoma(bann[z],z);	break;
			}
		}

		for (int xx=1;xx<=9;xx++){	//nihuの初期化
			nihu[0][xx]=false;	nihu[1][xx]=false;
		}
		hashcodebann=0L;//hashの初期化
		hashcodemoti=0L;
		for (z=11;z<=99;z++){
			// The squares with y = 0 inside 11..99 also add their empty key; nothing else touches
			// them, so they stay a constant part of the hash.
			hashcodebann=hashcodebann^hash.random[(z<<7)+bann[z]+14];
			if (bangai[z]&&bann[z]==FU){nihu[0][getbannx(z)]=true;}
			if (bangai[z]&&bann[z]==-FU){nihu[1][getbannx(z)]=true;}
		}
		// Only gote's hand (pos 1) feeds hashcodemoti, adding bit once for each piece held.
		for (int i=0;i<7;i++){
			for (int j=0;j<motidata[1][data[i]];j++){
				SetMotiHash(true,data[i]);
			}
		}

		// Slot 0 keeps the root hash and mpos starts at 1.
		if(init){
			lpos=0;mpos=0;
			mstack.hashcodebann[0]=hashcodebann;	//スタックごみが無い前提で
			mstack.hashcodemoti[0]=hashcodemoti;	//スタックごみが無い前提で
			mpos++;
		}
	}



	/**
	 * Records the signed piece koma on z in the hash, in nihu and in the piece lists; koma's sign
	 * picks the side.
	 */
	private void AddKoma(int koma,int z){
		int pos;
		if (koma>0) {pos=0;}else{pos=1;}

		// The key index is (z<<7) + koma + 14, so koma -14..14 lands on 0..28; for example, a
		// sente FU on 76 uses 76*128 + 15 = 9743.
		hashcodebann=hashcodebann^hash.random[(z<<7)+14];
		hashcodebann=hashcodebann^hash.random[(z<<7)+koma+14];
		koma=Math.abs(koma);
		if (koma==FU){nihu[pos][getbannx(z)]=true;}
		int num=komain[pos].komanum[koma];
		komain[pos].komapos[koma][num]=z;
		komabuffer[z]=num;
		komain[pos].komanum[koma]++;
	}


	/**
	 * Removes the signed piece koma from z, updating the hash, nihu and the piece list; a
	 * promoting pawn comes through here as FU, so its file loses the two-pawn mark.
	 */
	private void RemoveKoma(int koma,int z){
		int pos;
		if (koma>0) {pos=0;}else{pos=1;}

		hashcodebann=hashcodebann^hash.random[(z<<7)+koma+14];
		hashcodebann=hashcodebann^hash.random[(z<<7)+14];
		koma=Math.abs(koma);
		int oldbuf=komabuffer[z];
		int lastbuf=komain[pos].komanum[koma]-1;
		if (koma==FU){nihu[pos][getbannx(z)]=false;}
		// The last list entry is moved into the freed slot and its komabuffer index is updated;
		// with lastbuf 0 the list held one piece and nothing moves.
		if(lastbuf!=0){	//最後の駒を空いた位置に詰める
			komain[pos].komapos[koma][oldbuf]=komain[pos].komapos[koma][lastbuf];
			komabuffer[komain[pos].komapos[koma][oldbuf]]=oldbuf;
		}

		komabuffer[z]=-1;
		komain[pos].komanum[koma]--;
	}


	/**
	 * Moves a piece within its list slot and swaps the old and new square keys in the hash.
	 */
	private void UpdateKoma(int koma,int oldz,int newz){
		int pos;
		if (koma>0) {pos=0;}else{pos=1;}	//先後判定
		int buf=komabuffer[oldz];
		hashcodebann=hashcodebann^hash.random[(oldz<<7)+koma+14];
		hashcodebann=hashcodebann^hash.random[(oldz<<7)+14];
		hashcodebann=hashcodebann^hash.random[(newz<<7)+14];
		hashcodebann=hashcodebann^hash.random[(newz<<7)+koma+14];
		koma=Math.abs(koma);
		komain[pos].komapos[koma][buf]=newz;
		komabuffer[newz]=buf;komabuffer[oldz]=-1;
	}


	/** 王手判定関係**/
	public boolean IsOute(int teban){
		// Counts every step and ray entry of the other side on teban's king square, taken from
		// komapos[OU][0].
		return (getallkikinum(RPOS(teban),komain[POS(teban)].komapos[OU][0])!=0);
	}


	//詰み判定
	public boolean IsTumi(int teban){
		// True only when teban is in check and no move from MakeAllSasite gets out of check; each
		// trial move is undone, so the board is left as it was.
		Sasite sasite=new Sasite();
		boolean istumi=true;
		MakeAll make=new MakeAll(this);
		if (IsOute(teban)==false){return false;}
		sasite.allnum=0;sasite.num=0;
		make.MakeAllSasite(teban,sasite);
		for (int z=0;z<sasite.num;z++){
			Susumeru(teban,sasite.te[z]);
			if (IsOute(teban)==false)	{istumi=false;}
			Modosu();
			if (istumi==false){break;}
		}
		return istumi;
	}


	/**
	 * Both moti arrays are read for 16 kinds; the attacks and hashes are then rebuilt from the
	 * copied data.
	 */
	public void copyBoard(int[] bann,int[] moti,int[] moti2){
		int i;
		for (i=0;i<this.bann.length;i++){
			this.bann[i]=bann[i];
		}
		for (i=0;i<motidata[0].length;i++){
			motidata[0][i]=moti[i];
			motidata[1][i]=moti2[i];
		}
		RestructKiki();
	}

	/**
	 * Only gote's hand changes hashcodemoti.
	 */
	private void IncMotigoma(int pos,int koma){
		motidata[pos][koma]++;
		if(pos==1){SetMotiHash(true,koma);}
	}

	private void DecMotigoma(int pos,int koma){
		motidata[pos][koma]--;
		if(pos==1){SetMotiHash(false,koma);}
	}

	/**
	 * For example, gote holding two FU and one KI gives 0x1 + 0x1 + 0x4000 = 0x4002.
	 */
	private void SetMotiHash(boolean flag,int koma){

		if(flag){
			hashcodemoti+=bit[koma];
		}else{
			hashcodemoti-=bit[koma];
		}
	}



	/**
	 * Mirrors the squares with 110-z; a move 77 to 76 becomes 33 to 34. Drop codes are left as
	 * they are and the promotion bit is kept.
	 */
	public int ReverseSasite(int te){
		if (te==0){return 0;}
		int oxy=OXY(te);
		int nxy=NXY(te);
		if (oxy>=11){oxy=110-oxy;}
		nxy=110-nxy;
		int n;
		if (te>=0x8000){n=1;}
		else{n=0;}
		return oxy*128+nxy+0x8000*n;
	}

	public void ReverseBann(){	//盤面と持ち駒を先後反転する
		int i,temp;
		// Square i swaps with 110-i with the signs flipped; 55 pairs with itself, so it is negated
		// once.
		for (i=11;i<=55;i++){
			temp=bann[i];
			bann[i]=-bann[110-i];
			bann[110-i]=-temp;
		}
		for (i=0;i<=14;i++){
			temp=motidata[0][i];
			motidata[0][i]=motidata[1][i];
			motidata[1][i]=temp;
		}

		RestructKiki();
	}




	/**
	 * The same update as ChangeHashCode, but applied to the hashcodebann and hashcodemoti fields.
	 */
	public void ChangeHashCodeOld(int teban,int te,int koma,int tori){
		int oxy=OXY(te);
		int nxy=NXY(te);

		if (te==0){return;}
		if (oxy>=11){
			hashcodebann=hashcodebann^hash.random[(oxy<<7)+(koma+14)];
			hashcodebann=hashcodebann^hash.random[(oxy<<7)+14];
		}
		if (oxy<11){
			koma=data[oxy]*teban;
			if (teban==-1){
				hashcodemoti-=bit[Math.abs(koma)];
			}

		}else if (te>0x8000){koma+=6*teban;}

		// With a capture the empty key is XORed in here and out again below, so the net change is
		// captured piece out, mover in.
		if (tori!=0){
			hashcodebann=hashcodebann^hash.random[(nxy<<7)+tori+14];
			hashcodebann=hashcodebann^hash.random[(nxy<<7)+14];
			if (teban==-1){
				hashcodemoti+=bit[Math.abs(tori)];
			}
		}
		hashcodebann=hashcodebann^hash.random[(nxy<<7)+14];
		hashcodebann=hashcodebann^hash.random[(nxy<<7)+koma+14];
	}

	/**
	 * Computes into h the hash after move te without touching the board. koma must be the piece on
	 * the origin (it is ignored for drops) and tori the piece on the target, or 0.
	 */
	public void ChangeHashCode(HashCode h,int teban,int te,int koma,int tori){
		int oxy=OXY(te);
		int nxy=NXY(te);

		if (te==0){return;}
		if (oxy>=11){
			h.code=h.code^hash.random[(oxy<<7)+(koma+14)];
			h.code=h.code^hash.random[(oxy<<7)+14];
		}
		if (oxy<11){
			koma=data[oxy]*teban;
			if (teban==-1){
				h.codemoti-=bit[Math.abs(koma)];
			}

		}else if (te>0x8000){koma+=6*teban;}

		if (tori!=0){
			h.code=h.code^hash.random[(nxy<<7)+tori+14];
			h.code=h.code^hash.random[(nxy<<7)+14];
			if (teban==-1){
				h.codemoti+=bit[Math.abs(tori)];
			}
		}
		h.code=h.code^hash.random[(nxy<<7)+14];
		h.code=h.code^hash.random[(nxy<<7)+koma+14];
	}

	/**
	 * Overwrites the hash fields; the board is not checked against them.
	 */
	public void SetHashCode(long code,long codemoti){
		hashcodebann=code;
		hashcodemoti=codemoti;
	}

	/**
	 * i = 1 returns the hashes held before the most recent Susumeru.
	 */
	public void GetHashCodeBefore(int i,HashCode h){
		h.code=mstack.hashcodebann[mpos-i];
		h.codemoti=mstack.hashcodemoti[mpos-i];
	}

	/**
	 * @param rev -1の時は盤を反転して計算する
	 * @param teban 手番
	 * */
	public void GetJCode(int rev,int teban,HashCode h){
		// Builds the hashes from scratch into h; mycode keys only teban's pieces and keys every
		// other square as empty.
		h.code=0;h.codemoti=0;h.mycode=0;h.mycodemoti=0;
		// The flip rebuilds all attacks through RestructKiki, and the second flip at the end
		// restores the board.
		if (rev==-1){ReverseBann();teban*=-1;}
		int i;
		for (i=11;i<=99;i++){
			h.code=h.code^hash.random[(i<<7)+bann[i]+14];
			if (bann[i]*teban>0){
				h.mycode=h.mycode^hash.random[(i<<7)+bann[i]+14];
			}else{
				h.mycode=h.mycode^hash.random[(i<<7)+0+14];
			}
		}
		for (i=0;i<7;i++){
			for (int j=0;j<motidata[1][data[i]];j++){
				h.codemoti+=bit[data[i]];	//ハッシュコードの生成
			}
		}
		// Complementing makes the same placement hash differently when gote is to move.
		if (teban==-1){
			h.code=~h.code;
			h.mycode=~h.mycode;
		}
		if (rev==-1){ReverseBann();teban*=-1;}
	}



	/**
	 * After this, GetUpdateKiki gives the net number of attack entries added to a square.
	 */
	public void ResetUpdateKiki(){
		for (int i=0;i<128;i++){
			updatebann[i]=0;
		}
	}

	public int GetUpdateKiki(int z){
		return(updatebann[z]);
	}




	/**
	 * 手番を配列の添字に変換
	 * */
public static int POS(int x){
	// 1 (sente) maps to 0 and any other value maps to 1.
	return (x==1 ? 0:1);
}
public static int RPOS(int x){
	return (x==1 ? 1:0);
}
/**
 * 0 yields -1, so callers pass occupied squares.
 */
public static int OWN(int x){
	if (x>0){return 1;}
	return -1;
}
/**
 * For example, 36375 (28 to 23 with promotion) gives (3607 >> 7) = 28, and NXY gives 3607 & 127 =
 * 23.
 */
public static int OXY(int x){
	return ((x&0x7fff)>>7);
}
public static int NXY(int x){
	return (x&0x7f);
}
public static int RKANSETSU(int z){
	return (z>KANSETU ? z-KANSETU:z);
}
/**
 * For example, UM (11) becomes KA (5); KI and OU are returned unchanged.
 */
private int ToMotigoma(int motigoma){
	motigoma=Math.abs(motigoma);
	if (motigoma>=TO&&motigoma<=RY){motigoma-=TO-FU;}	//成駒を元の駒に直す
	return motigoma;
}


//アクセッサ
public int getbann(int pos){return bann[pos];}
public boolean isbangai(int x){return (x<0 ? false:bangai[x]);}
/**
 * Fields are 4 bits each: toy | fromy<<4 | koma<<8 | pos<<12. A sente FU moving from y 4 to y 3
 * reads entry 323.
 */
public int isnari(int pos,int koma,int fromy,int toy){return nari[toy+(fromy<<4)+(koma<<8)+(pos<<12)];}
public boolean isnihu(int pos,int bannx){return nihu[pos][bannx];}
public int setisnari(int pos,int koma,int fromy,int toy,int value){nari[toy+(fromy<<4)+(koma<<8)+(pos<<12)]=value; return value;}

public int getkikinum(int pos,int z){return kikinum[pos][z];}
public int getkikinum2(int pos,int z){return kikinum2[pos][z];}
/**
 * The ray count includes indirect entries marked with KANSETU.
 */
public int getallkikinum(int pos,int z){return kikinum[pos][z]+kikinum2[pos][z];}

public int getkomanum(int pos,int koma){return komain[pos].komanum[koma];}
public int getkomap(int pos,int koma ,int num){return komain[pos].komapos[koma][num];}

public int getkikiplace(int pos,int z,int num){return kikiplace[pos][z][num];}
public int getkikiplace2(int pos,int z,int num){return kikiplace2[pos][z][num];}


public int getmotidata(int pos,int z){return motidata[pos][z];}

public int getexistsibari(int pos){return existsibari[pos];}
public int getsibari(int pos,int z){return sibari[z+(pos*128)];}


/**
 * For example, 76 gives x 7 and y 6.
 */
public int getbannx(int z){return z/10;}
public int getbanny(int z){return (z%10);}


}
