/**
 * Generates and ranks candidate shogi moves for the side teban: board moves for each own piece
 * kind, drops aimed at opponent pieces or at squares near the opponent king, defensive drops
 * around the own king, and replies to the previous move route.te[depth-1]. Set must run first,
 * because it fixes the side, the last move and the target Sasite list, and clears the per-square
 * caches that AtariUtiMain, AtariUtiSub and AtariUtiMainTG fill. Every generator pushes moves
 * encoded as from*128+to, plus 0x8000 for a promotion, or as handIndex*128+to for a drop, where
 * handIndex indexes data[]; each move carries a flag word and a priority. BasicMove then sorts the
 * list by priority and FetchSasite trims it in place with depth-dependent caps, while QuickSasite
 * and MakeTori are separate, smaller entry points.
 */
public class MakeSasite extends MakeBase
{
	/**
	 * Per hand index (row i matches data[i]), offsets d such that tgpos - d*teban is a square from
	 * which a dropped piece of that kind reaches tgpos; each row of seven ends at -100. Example:
	 * row 2 holds 8 and -12, the same two offsets as row 2 of mover.
	 */
	private int ateangle[]={
	-1  ,-100,-100,-100,-100,-100,-100,
	-1  ,-100,-100,-100,-100,-100,-100,
	8   ,-12 ,-100,-100,-100,-100,-100,
	-1  ,-11 , 9  ,-9  ,11  ,-100,-100,
	-1  ,-11 , 9  ,-10 ,10  ,1   ,-100,
	 9  ,-11 , 11 ,-9  ,-100,-100,-100,
	-1  , 10 ,-10 , 1  ,-100,-100,-100,};

	/**
	 * Step offsets per piece kind, at row (kind-1)*9, multiplied by teban for a piece of the side
	 * to move; OldKikiArray subtracts them instead, for the opponent's piece. Rows 10 and 11 list
	 * four line directions first and four one-step ones after, and rows 4 and 5 hold the diagonal
	 * and orthogonal lines that UtiKA and UtiHI walk.
	 */
	private int mover[];
	/**
	 * Rank per piece kind; AteKoma counts an attack on an enemy piece when the attacker's rank is
	 * not above the target's.
	 */
	private int erank[];
	/**
	 * Bonus weights read by index in GetPosPriority, AteKoma and the promotion branches of the
	 * piece generators.
	 */
	private int etcprior[];
	/**
	 * Bonus weights for drops, read by index in the Uti, Def, Defence and AttackKoma methods.
	 */
	private int etcutiprior[];
	/**
	 * Value per piece kind; AtariUtiMain and AtariUtiSub add the dropped piece's value to the
	 * cached utinow, and SetAtariArray passes the table to Atari2.
	 */
	private int defaulttoku[];
	/**
	 * Flat priority added to every board move of a kind.
	 */
	private int komaprior[];
	/**
	 * Move-count caps, read by GetLimitNum at depth*9+route.maxdepth-1 for depths below 7.
	 */
	private int limitnum[];
	/**
	 * Maps a drop's hand index, 0 to 6, to the piece kind taken from the hand.
	 */
	private int data[];
	/**
	 * Per piece kind, whether UtiKY keeps walking back past an own piece of that kind.
	 */
	private boolean through[];
/**
 * Per square, the Atari2 value of an own piece that is among the top entries of SetAtariArray; it
 * is added to moves of that piece and to AteKoma's score.
 */
private int escape[];
/**
 * Read by AteKoma together with escape; Set zeroes it for each node.
 */
private int escape2[];
/**
 * Squares reached by the piece on the last move's destination, ended by -1 and filled by
 * OldKikiArray.
 */
private int oldkiki[];
/**
 * Set to 1 on each square listed in oldkiki; AteKoma rewards reaching those squares.
 */
private int oldkikibann[];
/**
 * Target squares for attacking drops, ended by -1.
 */
private int attackplace[];
/**
 * Marks squares already placed in attackplace, so each target appears once.
 */
private int sumi[];
/**
 * Per drop square, bit 2<<i records that a kind-i drop there already scored a threat and bit
 * 2<<(i*2) a threat to the king. Example: i=3 uses bits 16 and 128.
 */
private int combo[];
/**
 * Cache status per square: bit 1 means utinow and utiflag1 are filled, bit 2 means utiflag2 is
 * filled.
 */
private int utisumi[];
/**
 * Cached GetMinMax result for the opponent on a square, before the dropped piece's value is added.
 */
private int utinow[];
private int utiflag1[];
/**
 * Target flags cached by AtariUtiMainTG.
 */
private int utiflag2[];
/**
 * Own pieces that the opponent reaches, with their Atari2 values, sorted highest first.
 */
private AtariArray atari;
/**
 * Direct defenders of contested opponent pieces, filled by SetTsunagiArray and consumed by Hazusi.
 */
private AtariArray tsunagi;
private BestData route;
/**
 * Own side index into the BannData tables; pos2 is the opponent's.
 */
private int pos;
private int pos2;
/**
 * Either +1 or -1; multiplying a board value by teban makes own pieces positive and opponent
 * pieces negative.
 */
private int teban;
/**
 * The move played one ply up, taken from route, or 0 at the root; NXY(before) serves as its
 * destination square throughout.
 */
private int before;
private int depth;

	/**
	 * Builds the constant tables and the per-square scratch arrays, indexed by squares 0 to 99;
	 * Set must still run before any generator.
	 */
	public MakeSasite(BannData bann)
	{
//9 entries per piece kind, each list ends with 0
mover=new int[]{
-1  , 0  , 0  , 0  , 0  , 0  , 0  ,0,0,
-1  , 0  , 0  , 0  , 0  , 0  , 0  ,0,0,
 8  ,-12 , 0  , 0  , 0  , 0  , 0  ,0,0,
 9  ,-1  ,-11 , 11 ,-9  , 0  , 0  ,0,0,
 9  ,-11 , 11 ,-9  , 0  , 0  , 0  ,0,0,
-1  , 10 ,-10 , 1  , 0  , 0  , 0  ,0,0,
 9  ,-1  ,-11 , 10 ,-10 , 1  , 0  ,0,0,
 9  ,-1  ,-11 , 10 ,-10 , 1  , 0  ,0,0,
 9  ,-1  ,-11 , 10 ,-10 , 1  , 0  ,0,0,
 9  ,-1  ,-11 , 10 ,-10 , 1  , 0  ,0,0,
 9  ,-11 , 11 ,-9  ,-1  , 1  , 10 ,-10,0,
-1  , 10 ,-10 , 1  , 9  ,-11 , 11 ,-9,0,
 9  ,-1  ,-11 , 10 ,-10 , 1  , 0  ,0,0,
 9  ,-1  ,-11 , 10 ,-10 , 11 , 1  ,-9,0,};

erank=new int[]{0,1,2,3,4,5,5,2,2,3,4,5,5,4,5};

etcprior=new int[]{5,5,5,5,5,5,2,10,5,5,5,5,5,0,0};
etcutiprior=new int[]{10,20,25,5,5,5,5,5,5,5,5,2,2,2,0};
defaulttoku=new int[]{0,50,100,150,200,305,500,50,100,150,200,400,550,250,1000};
komaprior=new int[]{0,1,0,1,1,1,1,1,1,1,1,1,1,1,1};
// Example: depth 2 with route.maxdepth 4 reads index 2*9+3, which is 40, so FetchSasite keeps at
// most 40 moves.
limitnum=new int[]{
120,120,120,120,120,120,120,120,120,
120,120,120,120,120,120,120,120,120,
120,120,120,40,80,40,40,40,40,
120,40,40,40,80,20,20,20,20,
20,20,20,20,40,20,20,20,20,
10,10,10,10,10,10,10,10,10,
10,10,10,10,10,10,10,10,10,
10,10,10,10,10,10,10,10,10,};
data=new int[]{BannData.FU,BannData.KY,BannData.KE,BannData.GI,BannData.KI,BannData.KA,BannData.HI};
through=new boolean[]{false,true,true,false,true,false,true,true,true,true,true,true,true,true,true,};
		this.bann=bann;
escape=new int[100];
escape2=new int[100];
oldkiki=new int[100];
oldkikibann=new int[100];
attackplace=new int[100];
sumi=new int[100];
combo=new int[100];
utisumi=new int[100];
utinow=new int[100];
utiflag1=new int[100];
utiflag2=new int[100];
atari=new AtariArray();
tsunagi=new AtariArray();
	}

	public void Set(BestData route,int teban,Sasite sasite,int depth)
	{
this.teban=teban;
pos=BannData.POS(teban);
pos2=BannData.RPOS(teban);
this.sasite=sasite;
if(depth==0)
	before=0;
else
	before=route.te[depth-1];
this.depth=depth;
this.route=route;

// Clears every per-square cache, so flags cached for the previous node cannot leak into
// AtariUtiMain's lookups.
for(int i=0;i<100;i++)
{
	this.oldkiki[i]=0;
	this.oldkikibann[i]=0;
	this.escape[i]=0;
	this.escape2[i]=0;
	this.sumi[i]=0;
	this.combo[i]=0;
	this.utisumi[i]=0;
	this.utinow[i]=0;
	this.utiflag1[i]=0;
	this.utiflag2[i]=0;
}
// Fills escape for the three own pieces with the highest Atari2 values; the piece generators read
// it afterwards.
SetAtariArray(3);
	}

	/**
	 * Replies only to the previous move. OldKikiArray must run first because TyokuzenNige walks
	 * oldkiki, and captures of the moved piece are tried only when some own piece reaches it.
	 */
	public void QuickSasite()
	{
int nxy=BannData.NXY(before);

if(nxy!=0)
{
OldKikiArray(nxy);
	if(bann.getallkikinum(pos,nxy)!=0)
	{
	TyokuzenTori(nxy);
	}
	TyokuzenNige(nxy);
}
	}

/**
 * SetTsunagiArray must run before Hazusi, because Hazusi reads the tsunagi list that it fills.
 */
private void BasicAttackUti()
{
AttackUti();

SetTsunagiArray();
Hazusi();
}

/**
 * For each square around the own king that the opponent reaches, adds FU, GI and KI drops covering
 * it, plus FU and KY blocks on the line from an indirect attacker. It then covers the most
 * threatened own piece and blocks the forward lines of opponent KY, HI and RY.
 */
private void BasicDefUti()
{
int i,j;
int p;
int ou=bann.getkomap(pos,BannData.OU,0);

// Visits the own king's square and the eight around it.
for(i=10;i>=-10;i-=10)
for(j=-1;j<=1;j++)
{
	p=i+j+ou;

	if(bann.isbangai(p)==false)
		continue;

	if(bann.getallkikinum(pos2,p)!=0)
	{
	DefUti(p);
	if(bann.getkikinum2(pos2,p)!=0)
		StopKiki(BannData.RKANSETSU(bann.getkikiplace2(pos2,p,0)),p);
	}
}
// atari is sorted highest first, so z[0] is the own piece with the largest Atari2 value; nothing
// happens when the list is empty or when that square fails isbangai.
if(atari.num==0)
	;
else
	if(bann.isbangai(atari.z[0])==false)
		;
	else
	{
	p=atari.z[0];
	Defence(p,etcutiprior[10]);
	if(bann.getkikinum2(pos2,p)!=0)
		StopKiki(BannData.RKANSETSU(bann.getkikiplace2(pos2,p,0)),p);
	}

StopKikiAlways();
}

	public void BasicMove()
	{
// OldKikiArray and SetSibariArray run before the piece generators because AteKoma reads
// oldkikibann and getsibari.
OldKikiArray(BannData.NXY(before));
bann.SetSibariArray();

Fu();
Kyou();
Kei();
Gin();
Kin();
Nari();
Ou();
Kaku();
Hisya();
TyokuzenUti(BannData.OXY(before),BannData.NXY(before));

// Drop generation is skipped when depth exceeds 7.
if(depth<=7)
{
BasicAttackUti();
BasicDefUti();
}
	// FetchSasite relies on this descending sort, so its caps keep the highest priorities.
	sasite.PrioritySortDown();
FetchSasite(0);
	}

/**
 * Drops a FU, KY, GI or KI onto an empty square from which it reaches tgpos, and leaves out drops
 * that come back flagged TADA. With base 0 every remaining drop is added at priority 0; with a
 * nonzero base only drops flagged TOWIN are added, at priority base. Example: TyokuzenUti passes 3
 * for squares the last-moved piece reaches.
 */
private void Defence(int tgpos,int base)
{
int i,j;
int topos;
int prior;
int tempflag,flag;

tempflag=AtariUtiMainTG(tgpos);

for(i=0;i<5;i++)
{
// Hand index 2 is skipped, and 5 and 6 lie outside the loop.
if(i==0 || i==1 || i==3 || i==4)
if(AttackUtiEnable(pos,i,tgpos)!=false)
{
j=0;
while(ateangle[i*7+j]!=-100)
{
	prior=0;
	flag=tempflag;

	topos=tgpos;
	// For KY, row 1 holds a single offset, so only the adjacent square is tried.
	topos-=ateangle[i*7+j]*teban;

	if(bann.isbangai(topos)==false || bann.getbann(topos)!=0)
	{
		j++;
		continue;
	}

	flag=AtariUtiMain(tgpos,topos,data[i],flag);
	if((flag&MakeAll.TADA)==0 && ((flag&MakeAll.TOWIN)!=0 || base==0))
	{
		if((flag&MakeAll.TOWIN)!=0)
			prior+=base;

		sasite.Add(i*128+topos,flag,prior);
	}
	j++;

}
}
}
}

/**
 * Walks from topos toward fpos by angle and drops a pawn on empty, defended squares of the file,
 * skipping the farthest rank for the side to move. A vertical line on a file that already has a
 * pawn yields nothing.
 */
private void DefTomeUtiFU(int fpos,int topos,int angle)
{
int p=topos;
int flag=0;

if(bann.isnihu(pos,bann.getbannx(p))==true && Math.abs(angle)==10)
	return;

p=topos;
while(p!=fpos)
{
	if(bann.getbann(p)==0)
	if(bann.getallkikinum(pos,p)!=0)
	if(bann.isnihu(pos,bann.getbannx(p))==false)
	if((teban==1 && bann.getbanny(p)!=1) || (teban==-1 && bann.getbanny(p)!=9))
	{
		sasite.Add(p,etcutiprior[5],flag);
	}

	p+=angle;
}
}

/**
 * Same walk as DefTomeUtiFU without the file check; 128+p encodes hand index 1, and squares on
 * rank 1 for teban 1, or rank 9 for teban -1, are skipped.
 */
private void DefTomeUtiKY(int fpos,int topos,int angle)
{
int p=topos;
int flag=0;

p=topos;
while(p!=fpos)
{
	if((teban==1 && bann.getbanny(p)==1) || (teban==-1 && bann.getbanny(p)==9))
		;
	else
		if(bann.getbann(p)==0)
			if(bann.getallkikinum(pos,p)!=0)
			{
			sasite.Add(128+p,etcutiprior[5],flag);
			}

	p+=angle;
}
}

private void DefUti(int tgpos)
{
if(bann.getmotidata(pos,BannData.FU)!=0)
	DefUtiFU(tgpos);
if(bann.getmotidata(pos,BannData.GI)!=0)
	DefUtiGI(tgpos);
if(bann.getmotidata(pos,BannData.KI)!=0)
	DefUtiKI(tgpos);
}

/**
 * topos is the square from which an own pawn, stepping UE*teban, lands on tgpos. The drop is
 * skipped on a file where isnihu holds, on a square that fails isbangai or is occupied, or when
 * AtariUtiMain flags TADA.
 */
private void DefUtiFU(int tgpos)
{
int topos;
int prior=5;
int flag=0;

topos=tgpos - BannData.UE*teban;
if(bann.isnihu(pos,bann.getbannx(topos))==true)
	;
else
if(bann.isbangai(topos)==false || bann.getbann(topos)!=0)
	;
else
{
	flag=AtariUtiMain(tgpos,topos,BannData.FU,flag);
	if((flag&MakeAll.TADA)!=0)
		return;
	sasite.Add(topos,prior,flag);
}
}

/**
 * Uses ateangle row 3; the first three offsets (-1, -11, 9) get priority 8 instead of 3.
 */
private void DefUtiGI(int tgpos)
{
int i=3,j;
int topos;

j=0;
while(ateangle[i*7+j]!=-100)
{
	int prior=3;
	int flag=0;

	topos=tgpos - (ateangle[i*7+j])*teban;
	if(bann.isbangai(topos)==false || bann.getbann(topos)!=0)
	{
		j++;
		continue;
	}

	flag=AtariUtiMain(tgpos,topos,BannData.GI,flag);
	if((flag&MakeAll.TADA)!=0)
	{
		;
	}
	else
	{
		if(j<=2)
			prior+=5;
		
		sasite.Add(i*128+topos,prior,flag);
	}

	j++;
}
}

/**
 * Uses ateangle row 4; again the first three offsets get priority 8 instead of 3.
 */
private void DefUtiKI(int tgpos)
{
int i=4,j;
int topos;

j=0;
while(ateangle[i*7+j]!=-100)
{
	int prior=3;
	int flag=0;

	topos=tgpos - (ateangle[i*7+j])*teban;
	if(bann.isbangai(topos)==false || bann.getbann(topos)!=0)
	{
		j++;
		continue;
	}

	flag=AtariUtiMain(tgpos,topos,BannData.KI,flag);
	if((flag&MakeAll.TADA)!=0)
	{
		;
	}
	else
	{
		if(j<=2)
			prior+=5;
		
		sasite.Add(i*128+topos,prior,flag);
	}

	j++;
}
}

	/**
	 * Lists the squares reached by the piece on nxy, negating offsets by teban because that piece
	 * belongs to the side not to move. Line pieces keep walking until they hit an occupied square,
	 * which is itself included, or a square failing isbangai; directions from index 4 on take one
	 * step only. An empty nxy leaves the list empty.
	 */
	public void OldKikiArray(int nxy)
	{
int z=0;	
int koma;
int topos,flag;
int i;

koma=Math.abs(bann.getbann(nxy));

i=0;
if(koma==0)
{
	oldkiki[i]=-1;
	return;
}

if(koma==BannData.KY || koma==BannData.KA || koma==BannData.HI || koma==BannData.UM || koma==BannData.RY)
	flag=1;
else
	flag=0;

i=0;
while(mover[(koma-1)*9+i]!=0)
{
	topos=nxy;
	do
	{
		topos-=(mover[(koma-1)*9+i])*teban;

		if(bann.isbangai(topos))
		{
		oldkiki[z++]=topos;
		oldkikibann[topos]=1;
		if(bann.getbann(topos)!=0 || flag==0 || i>=4)	//馬・龍の一歩の利き
			break;
		}
		else
			break;
	}while(true);
	i++;
}
oldkiki[z]=-1;
	}

	/**
	 * Captures of the piece on z by every attacker, direct (getkikiplace) then behind another
	 * piece (getkikiplace2). Entries above KANSETU are not squares and are skipped. isnari 0 means
	 * no promotion, 1 means promotion is forced, anything else gives both moves.
	 */
	public void TyokuzenTori(int z)
	{
int i;
int len;
int flag=0;
int from;

len=bann.getkikinum(pos,z);
for(i=0;i<len;i++)
{
	from=bann.getkikiplace(pos,z,i);
	Atari(teban,from*128+z);
	flag=tempflag;
	// Atari leaves its flags in the inherited tempflag; captures it marks MINUS are left out.
	if((flag&MakeAll.MINUS)!=0)
		continue;

	if(bann.isnari(pos,Math.abs(bann.getbann(from)),bann.getbanny(from),bann.getbanny(z))!=0)
		sasite.Add(from*128+z+0x8000,16,50);
	if(bann.isnari(pos,Math.abs(bann.getbann(from)),bann.getbanny(from),bann.getbanny(z))!=1)
		sasite.Add(from*128+z,16,50);
}

len=bann.getkikinum2(pos,z);
for(i=0;i<len;i++)
{
from=bann.getkikiplace2(pos,z,i);
if(from>BannData.KANSETU)
	continue;
	Atari(teban,from*128+z);
	flag=tempflag;
	if((flag&MakeAll.MINUS)!=0)
		continue;

	if(bann.isnari(pos,Math.abs(bann.getbann(from)),bann.getbanny(from),bann.getbanny(z))!=0)
		sasite.Add(from*128+z+0x8000,16,50);
	if(bann.isnari(pos,Math.abs(bann.getbann(from)),bann.getbanny(from),bann.getbanny(z))!=1)
		sasite.Add(from*128+z,16,50);
}
	}

/**
 * Defends each square the last-moved piece reaches with base 3, then the square it moved to with
 * base 2.
 */
private void TyokuzenUti(int oxy,int nxy)
{
int i;
int topos;

for(i=0;oldkiki[i]!=-1;i++)
{
	topos=oldkiki[i];
	Defence(topos,3);
}

//destination square of the last move
Defence(nxy,2);
}

	/**
	 * Lets own pieces of kind 4 or higher (teban-signed value) that the last move attacks move
	 * away, marked with flag 16.
	 */
	public void TyokuzenNige(int z)
	{
for(int i=0;oldkiki[i]!=-1;i++)
{
	int topos=oldkiki[i];

	if(bann.isbangai(topos)==false)
		continue;

	if(bann.getbann(topos)*teban<4)
		continue;
		
	RandomMove(topos,false,16);
}
	}

	/**
	 * Line pieces walk their first four directions onto empty squares or opponent pieces until
	 * blocked, and other pieces take each step once. Atari is consulted only for captures or
	 * squares the opponent reaches, and moves it flags TADA or MINUS are kept only when isabso is
	 * true. When isnari is 1 only the promoted move is added, otherwise only the plain one; exflag
	 * is ORed into every flag.
	 */
	public void RandomMove(int z,boolean isabso,int exflag)
	{
int koma=Math.abs(bann.getbann(z));
int flag;

if(koma==BannData.KY || koma==BannData.KA || koma==BannData.HI || koma==BannData.UM || koma==BannData.RY)
{
// i<=3 limits UM and RY to their four line directions here.
for(int i=0;mover[(koma-1)*9+i]!=0 && i<=3;i++)
{
int topos=z+mover[(koma-1)*9+i]*teban;
while(bann.isbangai(topos)==true && bann.getbann(topos)*teban<=0)
{
flag=0;
if(bann.getbann(topos)!=0 || bann.getallkikinum(pos2,topos)!=0)
{
	Atari(teban,z*128+topos);
	flag=tempflag;
}
if((flag&(MakeAll.TADA|MakeAll.MINUS))==0 || isabso)
if(bann.getbann(topos)*teban<=0)
{
	if(bann.isnari(pos,koma,bann.getbanny(z),bann.getbanny(topos))!=1)
		sasite.Add(z*128+topos,flag|exflag,0);
	else
		sasite.Add(z*128+topos+0x8000,flag|exflag,0);
}
	if(bann.getbann(topos)!=0)
		break;
	topos+=mover[(koma-1)*9+i]*teban;
}
}
}
else
{
for(int i=0;mover[(koma-1)*9+i]!=0;i++)
{
int topos=z+mover[(koma-1)*9+i]*teban;
	flag=0;
	if(bann.getbann(topos)!=0 || bann.getallkikinum(pos2,topos)!=0)
	{
		Atari(teban,z*128+topos);
		flag=tempflag;
	}
if((flag&(MakeAll.TADA|MakeAll.MINUS))==0 || isabso)
if(bann.isbangai(topos)==true && bann.getbann(topos)*teban<=0)
{
	if(bann.isnari(pos,koma,bann.getbanny(z),bann.getbanny(topos))!=1)
		sasite.Add(z*128+topos,flag|exflag,0);
	else
		sasite.Add(z*128+topos+0x8000,flag|exflag,0);
}
}
}
	}

	/**
	 * Compacts sasite in place, keeping order: kept entries move down to index topos and num is
	 * cut to the count kept. Example: depth 2 with route.maxdepth 4 gives a cap of 40 and limit[0]
	 * of 39, so numkind[0] reaches 39 on the 39th drop examined, which is refused.
	 */
	private void FetchSasite(int limitprior)
	{
int limit[]=new int[5];
int numkind[]=new int[5];
int oxyarray[]=new int[100];
int i,limitnum=0,topos;

	topos=0;

	limitnum=GetLimitNum(limit);

	for(i=0;i<sasite.num;i++)
	{
		int oxy=BannData.OXY(sasite.te[i]);
		int flag=sasite.flag[i];

		//drops (oxy<11) are counted against limit[0]; board moves are capped per source square from depth 3
		if(((flag&0x800)!=0 && depth<=4)
			|| (topos<limitnum && sasite.priority[i]>=limitprior
				&& (oxy>=11 || (++numkind[0]<limit[0] && !LimitSasite(oxyarray,oxy)))
				&& (depth<3 || oxy<11 || oxyarray[oxy]<6)))
		{
			// A 0x800 move at depth 4 or less skips every cap but still takes a slot, so later
			// moves face a higher topos.
			if(topos!=i)
				sasite.Move(i,topos);
			oxyarray[oxy]++;
			topos++;
		}
	}

	sasite.num=topos;
	}

	/**
	 * One step forward. When isnari is not 0, only the promoted move is added. Example: a pawn
	 * landing beside the previous destination, with two own pieces covering that square, gets
	 * GetPosPriority 5 plus 2 plus komaprior.
	 */
	public void Fu()
	{
int number,z;
int topos,komapos;
int flag,baseprior,exprior;

number=bann.getkomanum(pos,BannData.FU);
for(z=0;z<number;z++)
{
	komapos=bann.getkomap(pos,BannData.FU,z);

	topos=komapos + BannData.UE*teban;
	if(bann.isbangai(topos)==false || teban*bann.getbann(topos)>0)
		continue;

	baseprior=0;
	exprior=0;
	flag=0;

	baseprior=GetPosPriority(topos,BannData.FU);

	baseprior+=komaprior[BannData.FU];
	if(bann.getallkikinum(pos,topos)>1)
		baseprior+=2;

	// Atari runs only for captures or squares the opponent reaches.
	if(bann.getbann(topos)!=0 || bann.getallkikinum(pos2,topos)!=0)
	{
		baseprior+=Atari(teban,komapos*128+topos);
		flag|=tempflag;
	}
	if(bann.isnari(pos,BannData.FU,bann.getbanny(komapos),bann.getbanny(topos))!=0)
	{
		if((flag&MakeAll.MINUS)==0)
		{
			exprior+=etcprior[0];
			exprior+=AteKoma(topos,BannData.TO);
			flag|=tempflag;
		}
		sasite.Add(komapos*128+topos+0x8000,flag,exprior+baseprior);
	}
	else
	{
		if((flag&MakeAll.MINUS)==0)
		{
			exprior+=AteKoma(topos,BannData.FU);
			flag|=tempflag;
		}
		sasite.Add(komapos*128+topos,flag,exprior+baseprior);
	}
}
	}

	/**
	 * Slides forward until it captures or fails isbangai. The plain move is added only when isnari
	 * is 0 and the promoted one, with 20 extra, whenever it is not, so where promotion is optional
	 * only the promoted move appears.
	 */
	public void Kyou()
	{
int number,z;
int topos,komapos;
int flag,baseprior,exprior;

number=bann.getkomanum(pos,BannData.KY);
for(z=0;z<number;z++)
{
	komapos=bann.getkomap(pos,BannData.KY,z);
	topos=komapos + BannData.UE*teban;

	while(bann.isbangai(topos)==true && teban*bann.getbann(topos)<=0)
	{
		flag=0;
		exprior=0;
		baseprior=0;

		baseprior+=komaprior[BannData.KY];
		baseprior+=GetPosPriority(topos,BannData.KY);

		if(bann.getbann(topos)!=0 || bann.getallkikinum(pos2,topos)!=0)
		{
			exprior+=Atari(teban,komapos*128+topos);
			flag|=tempflag;
		}
		if((flag&MakeAll.MINUS)==0)
		{
			exprior+=escape[komapos];
		}
		if(bann.isnari(pos,BannData.KY,bann.getbanny(komapos),bann.getbanny(topos))==0)
			sasite.Add(komapos*128+topos,flag,exprior+baseprior);

		if(bann.isnari(pos,BannData.KY,bann.getbanny(komapos),bann.getbanny(topos))!=0)
		{
			if((flag&MakeAll.MINUS)==0)
			{
				exprior+=etcprior[0];
				exprior+=AteKoma(topos,BannData.NY);
				flag|=tempflag;
			}

			sasite.Add(komapos*128+topos+0x8000,flag,exprior+baseprior + 20);
		}
		if(bann.getbann(topos)!=0)
			break;
		topos+=BannData.UE*teban;
	}
}
	}

/**
 * True once the oxyarray entry for source index 1, 5 or 6 has reached seven; other indices are
 * never capped here.
 */
private boolean LimitSasite(int numuti[],int i)
{
if(numuti[i]>=7 && (i==5 || i==6 || i==1))
	return true;

return false;
}

	/**
	 * Uses mover row 2 for the two jumps; both forms are added when isnari is neither 0 nor 1.
	 */
	public void Kei()
	{
int number,z,z2;
int topos,komapos;
int flag,baseprior,exprior;

number=bann.getkomanum(pos,BannData.KE);
for(z=0;z<number;z++)
{
	komapos=bann.getkomap(pos,BannData.KE,z);

	for(z2=0;mover[9*2+z2]!=0;z2++)
	{
		topos=komapos+mover[9*2+z2]*teban;
		if(bann.isbangai(topos)==false || teban*bann.getbann(topos)>0)
			continue;

		flag=0;
		exprior=0;
		baseprior=0;

		baseprior+=GetPosPriority(topos,BannData.KE);

		baseprior+=komaprior[BannData.KE];

		if(bann.getbann(topos)!=0 || bann.getallkikinum(pos2,topos)!=0)
		{
			baseprior+=Atari(teban,komapos*128+topos);
			flag|=tempflag;
		}
		if((flag&MakeAll.MINUS)==0)
		{
			baseprior+=escape[komapos];
		}
		if(bann.isnari(pos,BannData.KE,bann.getbanny(komapos),bann.getbanny(topos))!=0)
		{
			if((flag&MakeAll.MINUS)==0)
			{
				exprior+=etcprior[0];
				exprior+=AteKoma(topos,BannData.NK);
				flag|=tempflag;
			}
			sasite.Add(komapos*128+topos+0x8000,flag,exprior+baseprior);
		}
		if(bann.isnari(pos,BannData.KE,bann.getbanny(komapos),bann.getbanny(topos))!=1)
		{
			if((flag&MakeAll.MINUS)==0)
			{
				exprior+=AteKoma(topos,BannData.KE);
				flag|=tempflag;
			}
			sasite.Add(komapos*128+topos,flag,exprior+baseprior);
		}
	}
}
	}

	/**
	 * Unit step from from toward to: a difference up to 8 in size gives ±1, a multiple of 10 gives
	 * ±10, a multiple of 11 gives ±11, anything else ±9. Example: 55 to 25 is -30, giving -10; 55
	 * to 33 is -22, giving -11.
	 */
	private int GetAngle(int from,int to)
	{
int mflag=0;
int p=to-from;

if(p<0)
	mflag=-1;
else
	mflag=1;

if(Math.abs(p)<=8)
	return mflag;

if(p%10==0)
	return 10*mflag;
if(p%11==0)
	return 11*mflag;
return 9*mflag;
	}

	/**
	 * Writes the drop cap to limit[0] and returns the total cap; from depth 7 on these are fixed
	 * at 9 and 10.
	 */
	private int GetLimitNum(int limit[])
	{
if(depth>=7)
{
	limit[0]=9;
	return 10;
}

limit[0]=limitnum[depth*9+route.maxdepth-1]-1;
return limitnum[depth*9+route.maxdepth-1];
	}

	/**
	 * The plain move is always added; when isnari is not 0 the promoted move is added first, with
	 * exprior replaced by the NG score from AteKoma.
	 */
	public void Gin()
	{
int number,z,z2;
int topos,komapos;
int flag,baseprior,exprior;

number=bann.getkomanum(pos,BannData.GI);
for(z=0;z<number;z++)
{
	komapos=bann.getkomap(pos,BannData.GI,z);
	for(z2=0;mover[9*3+z2]!=0;z2++)
	{
		topos=komapos+mover[9*3+z2]*teban;
		if(bann.isbangai(topos)==false || teban*bann.getbann(topos)>0)
			continue;

		baseprior=0;
		exprior=0;
		flag=0;

		baseprior+=GetPosPriority(topos,BannData.GI);

		baseprior+=komaprior[BannData.GI];

		if(bann.getbann(topos)!=0 || bann.getallkikinum(pos2,topos)!=0)
		{
			baseprior+=Atari(teban,komapos*128+topos);
			flag|=tempflag;
		}
		if((flag&MakeAll.MINUS)==0)
		{
			baseprior+=escape[komapos];
		}
		if((flag&MakeAll.MINUS)==0)
		{
			exprior+=AteKoma(topos,BannData.GI);
			flag|=tempflag;
		}
		if(bann.isnari(pos,BannData.GI,bann.getbanny(komapos),bann.getbanny(topos))!=0)
		{
			if((flag&MakeAll.MINUS)==0)
			{
				exprior=AteKoma(topos,BannData.NG);
				flag|=tempflag;
			}
			sasite.Add(komapos*128+topos+0x8000,flag,exprior+baseprior);
		}
			sasite.Add(komapos*128+topos,flag,exprior+baseprior);
	}
}
	}

	/**
	 * Six steps from mover row 12; gold moves never promote.
	 */
	public void Kin()
	{
int number,z,z2;
int topos,komapos;
int flag,baseprior,exprior;

number=bann.getkomanum(pos,BannData.KI);
for(z=0;z<number;z++)
{
	komapos=bann.getkomap(pos,BannData.KI,z);
	for(z2=0;mover[9*12+z2]!=0;z2++)
	{
		topos=komapos+mover[9*12+z2]*teban;
		if(bann.isbangai(topos)==false || teban*bann.getbann(topos)>0)
			continue;

		flag=0;
		baseprior=0;
		exprior=0;

		baseprior+=GetPosPriority(topos,BannData.KI);

		baseprior+=komaprior[BannData.KI];

		if(bann.getbann(topos)!=0 || bann.getallkikinum(pos2,topos)!=0)
		{
			baseprior+=Atari(teban,komapos*128+topos);
			flag|=tempflag;
		}
		if((flag&MakeAll.MINUS)==0)
		{
			baseprior+=escape[komapos];
		}
		if((flag&MakeAll.MINUS)==0)
		{
			exprior=AteKoma(topos,BannData.KI);
			flag|=tempflag;
		}
			sasite.Add(komapos*128+topos,flag,exprior+baseprior);
	}
}
	}

	/**
	 * The king steps only onto squares the opponent does not reach, so Atari is never called.
	 */
	public void Ou()
	{
int z2;
int topos,komapos;
int flag,baseprior,exprior;

komapos=bann.getkomap(pos,BannData.OU,0);

baseprior=0;
baseprior+=komaprior[BannData.OU];

for(z2=0;mover[9*13+z2]!=0;z2++)
{
	topos=komapos+mover[9*13+z2]*teban;
	flag=0;
	exprior=0;


	if(bann.isbangai(topos)==false || teban*bann.getbann(topos)>0)
		continue;

	if(bann.getallkikinum(pos2,topos)==0)
	{
		exprior+=defaulttoku[Math.abs(bann.getbann(topos))];
		exprior=AteKoma(topos,BannData.OU);
		flag|=tempflag;
		sasite.Add(komapos*128+topos,flag,exprior+baseprior);
	}
}
	}

	/**
	 * Promoted small pieces, kinds TO through NG in order, each moving by its own mover row and
	 * never promoting.
	 */
	public void Nari()
	{
int n,number,z,z2;
int topos,komapos;
int flag,baseprior,exprior;

for(n=BannData.TO;n<=BannData.NG;n++)
{

	number=bann.getkomanum(pos,n);
	for(z=0;z<number;z++)
	{
		komapos=bann.getkomap(pos,n,z);

		for(z2=0;mover[9*(n-1)+z2]!=0;z2++)
		{
			topos=komapos + mover[9*(n-1)+z2]*teban;
			if(bann.isbangai(topos)==false || teban*bann.getbann(topos)>0)
				continue;

			baseprior=0;
			exprior=0;
			flag=0;

			baseprior+=komaprior[n];

			baseprior+=GetPosPriority(topos,n);

			if(bann.getbann(topos)!=0 || bann.getallkikinum(pos2,topos)!=0)
			{
				baseprior+=Atari(teban,komapos*128+topos);
				flag|=tempflag;
			}
			if((flag&MakeAll.MINUS)==0)
			{
				baseprior+=escape[komapos];
			}
			if((flag&MakeAll.MINUS)==0)
			{
				exprior=AteKoma(topos,n);
				flag|=tempflag;
			}

			sasite.Add(komapos*128+topos,flag,exprior+baseprior);
		}
	}
}
	}

	/**
	 * KA and UM share one loop: indices below number1 are KA, the rest UM, and only KA may
	 * promote. When KA can promote, only the promoted move is added.
	 */
	public void Kaku()
	{
int number1,number2,number,z,z2;
int topos,komapos;
int flag,baseprior,exprior;

number1=bann.getkomanum(pos,BannData.KA);
number2=bann.getkomanum(pos,BannData.UM);	

number=number1+number2;

for(z=0;z<number;z++)
{
	if(z<number1)
	komapos=bann.getkomap(pos,BannData.KA,z);
	else
	komapos=bann.getkomap(pos,BannData.UM,z-number1);

	for(z2=0;mover[9*10+z2]!=0;z2++)
	{
		//the one-step directions after the first four belong to the promoted bishop only
		if(9*10+z2>=9*10+4)
			if(Math.abs(bann.getbann(komapos))==BannData.KA)
				break;

		topos=komapos + mover[9*10+z2]*teban;
		while(bann.isbangai(topos)==true && teban*bann.getbann(topos)<=0)
		{
			baseprior=0;
			exprior=0;
			flag=0;

			baseprior+=GetPosPriority(topos,BannData.KA);

			baseprior+=komaprior[BannData.KA];

			if(bann.getbann(topos)!=0 || bann.getallkikinum(pos2,topos)!=0)
			{
				baseprior+=Atari(teban,komapos*128+topos);
				flag|=tempflag;
			}
			// escape is added only when neither TADA nor MINUS is set.
			if((flag&(MakeAll.TADA|MakeAll.MINUS))==0)
			{
				baseprior+=escape[komapos];
			}

			if(z<number1 && bann.isnari(pos,BannData.KA,bann.getbanny(komapos),bann.getbanny(topos))!=0)
			{
				if((flag&MakeAll.MINUS)==0)
				{
					exprior+=etcprior[1];
					exprior=AteKoma(topos,BannData.UM);
					flag|=tempflag;
				}

				sasite.Add(komapos*128+topos+0x8000,flag,exprior+baseprior);
			}
			else
			{
				exprior=0;

				sasite.Add(komapos*128+topos,flag,exprior+baseprior);
			}

			if(bann.getbann(topos)!=0)
				break;

			// Directions from index 4 on stop after one square.
			if(9*10+z2>=9*10+4)
				break;

			topos+=mover[9*10+z2]*teban;
		}
	}
}
	}

/**
 * Tries drops that attack each defender collected in tsunagi.
 */
private void Hazusi()
{
for(int i=0;i<tsunagi.num;i++)
	AttackKomaHazusi(tsunagi.z[i]);
}

	/**
	 * Same scheme as Kaku, using row 11: orthogonal lines first, then one-step diagonals that only
	 * RY takes.
	 */
	public void Hisya()
	{
int number1,number2,number,z,z2;
int topos,komapos;
int flag,baseprior,exprior;

number1=bann.getkomanum(pos,BannData.HI);
number2=bann.getkomanum(pos,BannData.RY);

number=number1+number2;

for(z=0;z<number;z++)
{
	if(z<number1)
	komapos=bann.getkomap(pos,BannData.HI,z);
	else
	komapos=bann.getkomap(pos,BannData.RY,z-number1);

	for(z2=0;mover[9*11+z2]!=0;z2++)
	{
		//the one-step directions after the first four belong to the promoted rook only
		if(9*11+z2>=9*11+4)
			if(Math.abs(bann.getbann(komapos))==BannData.HI)
				break;

		topos=komapos + mover[9*11+z2]*teban;
		while(bann.isbangai(topos)==true && teban*bann.getbann(topos)<=0)
		{
			baseprior=0;
			exprior=0;
			flag=0;

			baseprior+=GetPosPriority(topos,BannData.HI);

			baseprior+=komaprior[BannData.HI];

			if(bann.getbann(topos)!=0 || bann.getallkikinum(pos2,topos)!=0)
			{
				baseprior+=Atari(teban,komapos*128+topos);
				flag|=tempflag;
			}
			if((flag&MakeAll.MINUS)==0)
			{
				baseprior+=escape[komapos];
			}

			if(z<number1 && bann.isnari(pos,BannData.HI,bann.getbanny(komapos),bann.getbanny(topos))!=0)
			{
				if((flag&MakeAll.MINUS)==0)
				{
					exprior+=etcprior[1];
					exprior=AteKoma(topos,BannData.RY);
					flag|=tempflag;
				}

				sasite.Add(komapos*128+topos+0x8000,flag,exprior+baseprior);
			}
			else
			sasite.Add(komapos*128+topos,flag,exprior+baseprior);

			if(bann.getbann(topos)!=0)
				break;
			if(9*11+z2>=9*11+4)
				break;
			topos+=mover[9*11+z2]*teban;
		}
	}
}
	}

/**
 * Tries every hand kind on each empty square from which it reaches tgpos. A drop is kept when own
 * coverage of the drop square is at least the opponent's minus one: one own and two opponent
 * pieces passes, one own and three does not. Kept drops get flag 0 and priority etcutiprior[8].
 */
private void AttackKomaHazusi(int tgpos)
{
int i,j,topos;
int prior;
int sflag=0;

for(i=0;i<7;i++)
{
if(AttackUtiEnable(pos,i,tgpos)==false)
	continue;

j=0;
while(ateangle[i*7+j]!=-100)
{
	topos=tgpos;
	prior=0;
	sflag=0;
	topos-=ateangle[i*7+j]*teban;
	if(bann.isbangai(topos)==false || bann.getbann(topos)!=0)
	{
		j++;
		continue;
	}

	if(bann.getallkikinum(pos,topos)<(bann.getallkikinum(pos2,topos)-1))
	{
		j++;
		continue;
	}

	prior+=etcutiprior[8];
	sasite.Add(i*128+topos,sflag,prior);
	j++;
}
}
}

	/**
	 * Returns at once with an empty hand. Targets are every opponent piece, plus squares around
	 * opponent pieces of kind 4 or more that stand on ranks 1-3 for teban 1 or 7-9 for teban -1,
	 * found with the first five offsets of mover row 12. Above depth 0 those extra squares also
	 * need own coverage at least equal to the opponent's, unless the kind is 14.
	 */
	public void AttackUti()
	{
int tgpos,n=0;
int i,k;

for(i=0;i<7 && bann.getmotidata(pos,data[i])==0;i++);
if(i==7)
	return;

n=0;

for(i=BannData.FU;i<=BannData.OU;i++)
for(int j=0;j<bann.getkomanum(pos2,i);j++)
{
tgpos=bann.getkomap(pos2,i,j);
sumi[tgpos]=1;
attackplace[n++]=tgpos;

if((teban==1 && bann.getbanny(tgpos)<=3) || (teban==-1 && bann.getbanny(tgpos)>=7))
if(i>=4)
{
k=0;
while(k<5)
{
tgpos=bann.getkomap(pos2,i,j)-mover[9*12+k]*teban;
if(bann.isbangai(tgpos)==false || sumi[tgpos]!=0)
	;
else
{
	if(depth==0 || i==14 || (bann.getallkikinum(pos,tgpos)>=bann.getallkikinum(pos2,tgpos)))
	{
		sumi[tgpos]=1;
		attackplace[n++]=tgpos;
	}
}
k++;
}
}
}

// The -1 terminator ends the loops in every Uti method.
attackplace[n]=-1;

if(bann.getmotidata(pos,BannData.FU)!=0)
	UtiFU(attackplace);
if(bann.getmotidata(pos,BannData.KY)!=0)
	UtiKY(attackplace);
if(bann.getmotidata(pos,BannData.KE)!=0)
	UtiKE(attackplace);
if(bann.getmotidata(pos,BannData.GI)!=0)
	UtiGI(attackplace);
if(bann.getmotidata(pos,BannData.KI)!=0)
	UtiKI(attackplace);
if(bann.getmotidata(pos,BannData.KA)!=0)
	UtiKA(attackplace);
if(bann.getmotidata(pos,BannData.HI)!=0)
	UtiHI(attackplace);
	}

	/**
	 * Drops a pawn on the square behind each target when it is usable and empty, skipping files
	 * where isnihu holds; 0x80 marks an occupied target. Target flags come from AtariUtiMainTG
	 * unless sumi has bit 2, in which case they come from utiflag2.
	 */
	public void UtiFU(int attackplace[])
	{
int tgpos;
int tgflag=0;
int n=0;
while(attackplace[n]!=-1)
{
	tgpos=attackplace[n];
	if((sumi[tgpos]&2)==0)
		tgflag=AtariUtiMainTG(tgpos);
	else
	{
		tgflag=utiflag2[tgpos];
	}
	if(bann.isnihu(pos,bann.getbannx(tgpos))==true)
	{
		n++;
		continue;
	}
	int topos=tgpos;

    topos-=BannData.UE*teban;
	if(Math.abs(bann.getbann(tgpos))>=1)
	{
		tgflag|=0x80;
	}

	if(bann.isbangai(topos)==false || bann.getbann(topos)!=0)
	{
		n++;
		continue;
	}
	AttackKomaDetailFU(topos,tgpos,0,tgflag);
	n++;
}
	}

	/**
	 * Walks back from each target along -UE*teban and drops a KY on every empty square. The walk
	 * passes own pieces whose kind has through set and stops at an opponent piece or at an own
	 * piece without it; 0x80 marks a target of kind 2 or more.
	 */
	public void UtiKY(int attackplace[])
	{
int tgpos;
int tgflag=0;
int n=0;
while(attackplace[n]!=-1)
{
	tgpos=attackplace[n];
	if((utisumi[tgpos]&2)==0)
		tgflag=AtariUtiMainTG(tgpos);
	else
	{
		tgflag=utiflag2[tgpos];
	}

	int topos=tgpos;

	if(Math.abs(bann.getbann(tgpos))>=2)
	{
		tgflag|=0x80;
	}

	topos=tgpos;
	while(bann.isbangai(topos)==true)
	{
		topos-=BannData.UE*teban;
		if(bann.isbangai(topos)==true && bann.getbann(topos)==0)
		{
			AttackKomaDetail(topos,tgpos,1,tgflag);
			continue;
		}

		if(bann.getbann(topos)*teban<0 || !through[Math.abs(bann.getbann(topos))])
			break;
	}
	n++;
}
	}

	/**
	 * Skips targets on ranks 8-9 when pos is 0 and on ranks 1-2 when pos is 1, then drops on the
	 * two squares from which a KE reaches the target; 0x80 marks a target of kind 3 or more.
	 */
	public void UtiKE(int attackplace[])
	{
int tgpos;
int tgflag;
int n=0;
while(attackplace[n]!=-1)
{
	tgpos=attackplace[n];
	if((utisumi[tgpos]&2)==0)
		tgflag=AtariUtiMainTG(tgpos);
	else
	{
		tgflag=utiflag2[tgpos];
	}

	int topos=tgpos;

	if(Math.abs(bann.getbann(tgpos))>=3)
	{
		tgflag|=0x80;
	}

	int i=18;
	int j=0;

	if(pos==0)
	{
		if(bann.getbanny(tgpos)>=8)
		{
		n++;
		continue;
		}
	}
	if(pos==1)
	{
		if(bann.getbanny(tgpos)<=2)
		{
		n++;
		continue;
		}
	}
	while(mover[i+j]!=0)
	{
	topos=tgpos;
	topos-=(mover[i+j])*teban;
	if(bann.isbangai(topos)==false || bann.getbann(topos)!=0)
	{
		j++;
		continue;
	}

	AttackKomaDetail(topos,tgpos,2,tgflag);
	j++;
	}
	n++;
}
	}

	/**
	 * Drops a GI on each empty square from which it reaches the target, using mover row 3; 0x80
	 * marks a target of kind 4 or more.
	 */
	public void UtiGI(int attackplace[])
	{
int tgpos;
int tgflag;
int n=0;
while(attackplace[n]!=-1)
{
	tgpos=attackplace[n];
	if((utisumi[tgpos]&2)==0)
		tgflag=AtariUtiMainTG(tgpos);
	else
	{
		tgflag=utiflag2[tgpos];
	}

	int topos=tgpos;

	if(Math.abs(bann.getbann(tgpos))>=4)
	{
		tgflag|=0x80;
	}

	int i=9*3;
	int j=0;
	while(mover[i+j]!=0)
	{
	topos=tgpos;
	if(j<=2)
		tgflag|=0x2000;

	topos-=(mover[i+j])*teban;

	if(bann.isbangai(topos)==false || bann.getbann(topos)!=0)
	{
		j++;
		continue;
	}

	AttackKomaDetail(topos,tgpos,3,tgflag);
	j++;
	}
	n++;
}
	}

	/**
	 * Same as UtiGI with the gold steps of mover row 12.
	 */
	public void UtiKI(int attackplace[])
	{
int tgpos;
int tgflag;
int n=0;
while(attackplace[n]!=-1)
{
	tgpos=attackplace[n];
	if((utisumi[tgpos]&2)==0)
		tgflag=AtariUtiMainTG(tgpos);
	else
	{
		tgflag=utiflag2[tgpos];
	}

	int topos=tgpos;

	if(Math.abs(bann.getbann(tgpos))>=4)
	{
		tgflag|=0x80;
	}

	int i=9*12;
	int j=0;
	while(mover[i+j]!=0)
	{
	topos=tgpos;
	if(j<=2)
		tgflag|=0x2000;

	topos-=(mover[i+j])*teban;

	if(bann.isbangai(topos)==false || bann.getbann(topos)!=0)
	{
		j++;
		continue;
	}

	AttackKomaDetail(topos,tgpos,4,tgflag);
	j++;
	}
	n++;
}
	}

	/**
	 * Slides back from the target along the four diagonals of mover row 4, dropping on every empty
	 * square until an occupied one or one failing isbangai; 0x80 marks a target of kind 5 or more.
	 */
	public void UtiKA(int attackplace[])
	{
int tgpos;
int tgflag;
int n=0;
while(attackplace[n]!=-1)
{
	tgpos=attackplace[n];
	if((utisumi[tgpos]&2)==0)
		tgflag=AtariUtiMainTG(tgpos);
	else
	{
		tgflag=utiflag2[tgpos];
	}

	int topos=tgpos;

	if(Math.abs(bann.getbann(tgpos))>=5)
	{
		tgflag|=0x80;
	}

	int i=9*4;
	int j=0;
	while(mover[i+j]!=0)
	{
	topos=tgpos;
	while(true)
	{
		topos-=(mover[i+j])*teban;
		if(bann.isbangai(topos)==false || bann.getbann(topos)!=0)
			break;
		AttackKomaDetail(topos,tgpos,5,tgflag);
	}
	j++;
	}
	n++;
}
	}

	/**
	 * Same walk as UtiKA along the orthogonals of mover row 5.
	 */
	public void UtiHI(int attackplace[])
	{
int tgpos;
int tgflag;
int n=0;
while(attackplace[n]!=-1)
{
	tgpos=attackplace[n];
	if((utisumi[tgpos]&2)==0)
		tgflag=AtariUtiMainTG(tgpos);
	else
	{
		tgflag=utiflag2[tgpos];
	}

	int topos=tgpos;

	int i=9*5;
	int j=0;
	while(mover[i+j]!=0)
	{
	topos=tgpos;
	if(Math.abs(bann.getbann(tgpos))>=5)
	{
		tgflag|=0x80;
	}

	while(true)
	{
		topos-=(mover[i+j])*teban;
		if(bann.isbangai(topos)==false || bann.getbann(topos)!=0)
			break;
		AttackKomaDetail(topos,tgpos,6,tgflag);
	}
	j++;
	}
	n++;
}
	}

/**
 * Scores a pawn drop at topos against tgpos and, unlike AttackKomaDetail, keeps drops flagged
 * TADA. Example: a TOWIN drop whose target is next to the opponent king scores etcutiprior[11] 2
 * plus etcutiprior[0] 10.
 */
public void AttackKomaDetailFU(int topos,int tgpos,int angle,int sflag)
{
int k;
int i=0;
int tgprior,prior;
	prior=0;
	sflag=AtariUtiMain(tgpos,topos,BannData.FU,sflag);
	if((sflag&MakeAll.TOWIN)!=0)
	{
	if((sflag&0x200)!=0)
	for(k=0;k<6;k++)
	{
		if(bann.getbann((tgpos)+mover[9*12+k]*teban)*teban<=-4)
		{
			tgprior=etcutiprior[3];
			prior+=tgprior;
			break;
		}
	}
	if((sflag&0x400)!=0)
		prior+=etcutiprior[11];
		prior+=etcutiprior[0];
	}
	if((sflag&0x1000)!=0 && (sflag&0x400)!=0)
		prior+=etcutiprior[12];
	if(bann.getallkikinum(pos2,tgpos)==1 && (sflag&0x400)!=0)
		prior+=etcutiprior[13];
	if(depth<=3 && (Math.abs(bann.getbann(tgpos))==BannData.KI || Math.abs(bann.getbann(tgpos))==BannData.GI || Math.abs(bann.getbann(tgpos))==BannData.OU))
	{
		prior+=3;
	}
	// Hitting the previous move's destination adds 5 and sets 0x800, which lets FetchSasite keep
	// the drop past every cap at depth 4 or less.
	if(BannData.NXY(before)==tgpos)
	{
		prior+=5;
		sflag|=0x800;
	}

	sasite.Add(i*128+topos,sflag,prior);
}

/**
 * TADA drops survive only for pawns or for targets beside the opponent king. Inside TOWIN, a drop
 * onto an occupied target, or onto an undefended target in the 0x200 zone, scores etcutiprior[0]
 * and records itself in combo. A later threat of the same kind from the same square adds 20, or 25
 * when the target is a king or that square already threatened one.
 */
public void AttackKomaDetail(int topos,int tgpos,int i,int sflag)
{
int k;
int tgprior,prior;
	prior=0;
	sflag=AtariUtiMain(tgpos,topos,data[i],sflag);

	if((sflag&MakeAll.TADA)!=0)
	if(((sflag&0x400)!=0) || (i<=0))
		;
	else
		return;

	if((sflag&MakeAll.TOWIN)!=0)
	{
	if(((sflag&0x200)!=0) && ((sflag&0x1000))!=0)
	for(k=0;k<6;k++)
	{
		if(bann.getbann((tgpos)+mover[9*12+k]*teban)*teban<=-4)
		{
			tgprior=etcutiprior[3];
			prior+=tgprior;
			break;
		}
	}

	if(((i==3)||(i==4)) && ((sflag&0x400)!=0) && (sflag&0x2000)!=0)
	{
			prior+=etcutiprior[4];
	}
	if(((sflag&0x400)!=0))
		prior+=etcutiprior[11];

	if(((sflag&0x80)!=0) || (bann.getallkikinum(pos2,tgpos)==0 && ((sflag&0x200)!=0)))
	{
		prior+=etcutiprior[0];
		if((combo[topos]&(2<<i))!=0)
		{
			if((combo[topos]&(2<<(i*2)))!=0 || (Math.abs(bann.getbann(tgpos))==BannData.OU))
				prior+=etcutiprior[2];
			else
				prior+=etcutiprior[1];
		}
		combo[topos]|=2<<i;

		if((Math.abs(bann.getbann(tgpos))==BannData.OU))
		{
				prior+=etcutiprior[9];
			combo[topos]|=2<<(i*2);
		}
	}
	}
	if((sflag&0x1000)!=0 && (sflag&0x400)!=0)
		prior+=etcutiprior[12];
	if(bann.getallkikinum(pos2,tgpos)==1 && (sflag&0x400)!=0)
		prior+=etcutiprior[13];
	sasite.Add(i*128+topos,sflag,prior);
}

/**
 * False when the kind is not in hand, for a KE whose target is on rank 8-9 (pos 0) or rank 1-2
 * (pos 1), or for a FU on a file where isnihu holds.
 */
private boolean AttackUtiEnable(int pos,int i,int tgpos)
{
if(bann.getmotidata(pos,data[i])==0)
	return false;

if(i==2)
if(pos==0)
{
	if(bann.getbanny(tgpos)>=8)
		return false;
}
else if(pos==1)
	if(bann.getbanny(tgpos)<=2)
		return false;

if(i==0)
	if(bann.isnihu(pos,bann.getbannx(tgpos))==true)
		return false;

return true;
}

/**
 * TOWIN when the opponent does not reach topos. Otherwise the first call for a square goes through
 * AtariUtiSub, and later calls reuse utiflag1 and test p, which is utinow plus the dropped piece's
 * value. p above 0 gives 0x4000, unless 0x200 is set and either p is 10 or less or own coverage
 * exceeds the opponent's; those cases give TOWIN. Example: utinow -300 with a piece valued 200
 * gives p -100, so TOWIN.
 */
public int AtariUtiMain(int tgpos,int topos,int koma,int flag)
{
int p;
	if((bann.getallkikinum(pos2,topos)==0))
		flag|=MakeAll.TOWIN;
	else
	{
		if((utisumi[topos]&1)==0)
		{
			int tempflag=AtariUtiSub(topos,koma);
			flag|=tempflag;
		}
		else
		{
			flag|=utiflag1[topos];
		p=utinow[topos]+defaulttoku[koma];
		if(p>0 && ((flag&0x200)==0 || p>10 && (bann.getallkikinum(pos,topos)<=bann.getallkikinum(pos2,topos))))
			flag|=0x4000;
		else
			flag|=MakeAll.TOWIN;
		}
}
return flag;
}

/**
 * Describes the target: 0x1000 when own coverage is at least the opponent's, 0x200 for the camp
 * zone, 0x8000 for a kind of 2 or more, 0x400 within one square of the opponent king, 0x10000 for
 * the king itself and 0x20 for the previous destination. The result is cached in utiflag2 under
 * utisumi bit 2.
 */
public int AtariUtiMainTG(int tgpos)
{
int dx,dy;
int flag=0;
	dx=Math.abs(bann.getbannx(tgpos)-bann.getbannx(bann.getkomap(pos2,BannData.OU,0)));
	dy=Math.abs(bann.getbanny(tgpos)-bann.getbanny(bann.getkomap(pos2,BannData.OU,0)));
	if(bann.getallkikinum(pos,tgpos)>=bann.getallkikinum(pos2,tgpos))
			flag|=0x1000;
	if((teban==1 && bann.getbanny(tgpos)<=3) || (teban==-1 && bann.getbanny(tgpos)>=7 && dx<=3))
			flag|=0x200;
	if(Math.abs(bann.getbann(tgpos))>=2)
			flag|=0x8000;
	if(dx<=1 && dy<=1)
			flag|=0x400;
	if(tgpos==bann.getkomap(pos2,BannData.OU,0))
			flag|=0x10000;
	if(tgpos==BannData.NXY(before))
		flag|=0x20;
	utisumi[tgpos]|=2;
	utiflag2[tgpos]=flag;
return flag;
}

	/**
	 * Runs GetMinMax for the opponent on z once per node, caching the value in utinow and its
	 * flags in utiflag1. Fresh TADA or TOWIN flags are returned as they are; otherwise utinow plus
	 * the dropped piece's value at or below 0 gives TOWIN, and above 0 gives 0x4000. On a cached
	 * call flag stays 0, so only the value test applies.
	 */
	public int AtariUtiSub(int z,int koma)
	{
int flag=0;
if((utisumi[z]&1)==0)
{
	utinow[z]=GetMinMax(-teban,z,defaulttoku);
	flag=tempflag;
	utiflag1[z]=flag;
	utisumi[z]|=1;
}
if((flag&MakeAll.TADA)!=0 || (flag&MakeAll.TOWIN)!=0)
	return flag;
else
{
	if(utinow[z]+defaulttoku[koma]<=0)
		return MakeAll.TOWIN;
	else
		return 0x4000;
}
	}

	/**
	 * Adds etcprior[3] (5) when z is within one file and one rank of the previous destination,
	 * etcprior[2] (5) when it is that close to the own king, and etcprior[13] (0) when it is that
	 * close to the opponent king. Example: a square touching the own king and the last destination
	 * scores 10.
	 */
	public int GetPosPriority(int z,int koma)
	{
int ret=0;
int ou=bann.getkomap(pos,BannData.OU,0);
int tou=bann.getkomap(pos2,BannData.OU,0);

int x=bann.getbannx(BannData.NXY(z));
int y=bann.getbanny(BannData.NXY(z));
int bx=bann.getbannx(BannData.NXY(before));
int by=bann.getbanny(BannData.NXY(before));
int oux=bann.getbannx(BannData.NXY(ou));
int ouy=bann.getbanny(BannData.NXY(ou));
int toux=bann.getbannx(BannData.NXY(tou));
int touy=bann.getbanny(BannData.NXY(tou));

if(Math.abs(bx-x)<=1 && Math.abs(by-y)<=1)
	ret+=etcprior[3];

if(Math.abs(oux-x)<=1 && Math.abs(ouy-y)<=1)
	ret+=etcprior[2];

if(Math.abs(toux-x)<=1 && Math.abs(touy-y)<=1)
	ret+=etcprior[13];
return ret;
	}

/**
 * Scores the squares a piece of kind koma on z would reach with one step of each mover direction;
 * line pieces count only the first square. It resets tempflag, sets 0x20 on reaching the previous
 * destination and 0x40 for some threats, and callers OR tempflag into their flags. Example:
 * reaching an opponent piece of kind 3 or more, with getsibari nonzero and the rank test passing,
 * scores 50 + 5 + 5.
 */
public int AteKoma(int z,int koma)
{
int i;
int topos;
int ou=bann.getkomap(pos2,BannData.OU,0);
int ret=0;
tempflag=0;

i=0;
while(mover[(koma-1)*9+i]!=0)
{
topos=z+(mover[(koma-1)*9+i])*teban;
if(bann.isbangai(topos)==true)
{
	if(topos==BannData.NXY(before))
		tempflag|=0x20;
	if(oldkikibann[topos]!=0)
		ret+=etcprior[6];
	ret+=escape[topos]+escape2[topos];
	if((bann.getbann(topos))*teban<0)
	{
		if(bann.getsibari(pos2,topos)!=0)
			ret+=50;
		if(bann.getallkikinum(pos,topos)>bann.getallkikinum(pos2,topos) || erank[koma]<=erank[Math.abs(bann.getbann(topos))])
		{
			if(Math.abs(bann.getbann(topos))>=3)
			{
				tempflag|=0x40;
				ret+=5;
			}
			ret+=etcprior[4];
			if(Math.abs(bann.getbannx(topos)-bann.getbannx(ou))<=1 && Math.abs(bann.getbanny(topos)-bann.getbanny(ou))<=1)
			{
				tempflag|=0x40;
				ret+=etcprior[5];
			}
		}
	}
}
i++;
}
return ret;
}


/**
 * Collects own pieces the opponent reaches whose Atari2 value is nonzero, sorts them highest first
 * and copies the top limit values into escape at their squares. Example: with limit 3 and five
 * threatened pieces, only the three largest values reach escape.
 */
public void SetAtariArray(int limit)
{
int cont;
int z=0;

atari.num=0;

for(z=11;z<=99;z++)
{
if(bann.getbann(z)*teban<=0)
	continue;

if(bann.getallkikinum(pos2,z)==0)
	continue;

{
cont=Atari2(teban,z,defaulttoku);
if(cont!=0)
{
	atari.z[atari.num]=z;
	atari.eval[atari.num]=cont;
	atari.num++;
}
}
}
atari.SortDown();

for(int i=0;i<limit && i<atari.num;i++)
{
escape[atari.z[i]]=atari.eval[i];
}
}

/**
 * Selects opponent pieces of kind 4 or more on ranks 1-3 for teban 1 or 7-9 for teban -1 that both
 * sides reach equally, at least once each, and stores each of their direct defenders with eval 1.
 * A defender of two such pieces is stored twice.
 */
private void SetTsunagiArray()
{
int z=0;

tsunagi.num=0;

for(z=11;z<=99;z++)
{
if(bann.getbann(z)*teban>=0)
	continue;
if(bann.getallkikinum(pos,z)==0)
	continue;
if(bann.getallkikinum(pos2,z)==0)
	continue;
if(bann.getallkikinum(pos,z)!=bann.getallkikinum(pos2,z))
	continue;
if(Math.abs(bann.getbann(z))<4)
	continue;
if(!((teban==1 && bann.getbanny(z)<=3) || (teban==-1 && bann.getbanny(z)>=7)))
	continue;

for(int z2=0;z2<bann.getkikinum(pos2,z);z2++)
{
	tsunagi.z[tsunagi.num]=bann.getkikiplace(pos2,z,z2);
	tsunagi.eval[tsunagi.num]=1;
	tsunagi.num++;
}
}

tsunagi.SortDown();
}

/**
 * Blocks the line between topos and fpos with FU and KY drops from hand, stepping by the GetAngle
 * direction from topos toward fpos.
 */
private void StopKiki(int fpos,int topos)
{
int angle;
angle=GetAngle(topos,fpos);

	if(bann.getmotidata(pos,BannData.FU)!=0)
		DefTomeUtiFU(fpos,topos,angle);
	if(bann.getmotidata(pos,BannData.KY)!=0)
		DefTomeUtiKY(fpos,topos,angle);
}

/**
 * For each opponent KY, HI and RY, walks from the square in front of it along -UE*teban over empty
 * squares to the last one, stepping back once if that square fails isbangai. It then blocks
 * between that end and the front square.
 */
private void StopKikiAlways()
{
int p;
int koma[]={BannData.KY,BannData.HI,BannData.RY};
 int	topos;

for(int j=0;j<3;j++)
{
for(int i=0;i<bann.getkomanum(pos2,koma[j]);i++)
{
p=bann.getkomap(pos2,koma[j],i)-BannData.UE*teban;
while(bann.isbangai((topos=p-BannData.UE*teban))==true && bann.getbann(topos)==0)
{
p=topos;
}
if(bann.isbangai(p)==false)
	p+=BannData.UE*teban;
StopKiki((bann.getkomap(pos2,koma[j],i)-BannData.UE*teban),p);
}
}
}

	/**
	 * Adds every capture of an opponent piece by direct attackers, and by getkikiplace2 entries
	 * not above KANSETU, through the inherited AddSasite. Both forms are added when isnari is
	 * neither 0 nor 1; with minus false, captures that Atari marks MINUS are left out.
	 */
	public void MakeTori(boolean minus)
	{
int i,j,num;
int tkoma;//target koma
int mkoma;//my koma
int fpos;
int ret=0;

for(i=11;i<=99;i++)
{
	tkoma=bann.getbann(i);
	if(tkoma==0)
		continue;
	if(tkoma*teban>0)
		continue;
	if(bann.getallkikinum(pos,i)==0)
		continue;
	num=bann.getkikinum(pos,i);
	for(j=0;j<num;j++)
	{
		fpos=bann.getkikiplace(pos,i,j);
		mkoma=Math.abs(bann.getbann(fpos));
		ret=bann.isnari(pos,mkoma,bann.getbanny(fpos),bann.getbanny(i));
	if(minus==false)
	{
		tempflag=0;
		Atari(teban,fpos*128+i);
		if((tempflag&MakeAll.MINUS)!=0)
			continue;
	}
	if(ret!=0)
	{
		AddSasite(fpos*128+i+0x8000,0,0);
	}
	if(ret!=1)
	{
		AddSasite(fpos*128+i,0,0);
	}
	}
	num=bann.getkikinum2(pos,i);
	for(j=0;j<num;j++)
	{
	fpos=bann.getkikiplace2(pos,i,j);
	if(fpos>BannData.KANSETU)
		continue;

	if(minus==false)
	{
		tempflag=0;
		Atari(teban,fpos*128+i);
		if((tempflag&MakeAll.MINUS)!=0)
			continue;
	}

	mkoma=Math.abs(bann.getbann(fpos));
	ret=bann.isnari(pos,mkoma,bann.getbanny(fpos),bann.getbanny(i));
	if(ret!=0)
	{
		AddSasite(fpos*128+i+0x8000,0,0);
	}
	if(ret!=1)
	{
		AddSasite(fpos*128+i,0,0);
	}
}
}
	}
}
