/**
 * Runs a two-sided game-tree search in which the sides are +1 and -1, and the mover wants
 * value*teban to be high. Start applies root move bans and reverses the board so that side +1 is
 * always to move. It then tries TumeSearchRoot, a weighted pick from JyousekiData and ThinkTumero,
 * and finally deepens Best from 1 to maxdepth under a millisecond limit. Best recurses through the
 * per-ply Sasite lists, keeps the line under search in route, and keeps best moves, the shared
 * window and the tumi flags in best; each node's result goes into the hash table, which FirstMake,
 * SpecialPrioritySort and the horizon helpers read back. The window names are swapped from the
 * usual ones: best.alpha is the upper bound and best.beta the lower, so side +1 cuts off at value
 * >= alpha and raises beta.
 */
public class Search {
    /**
     * Start ORs this bit into route.flag of the parent ply when a node is in check. The same
     * value, 0x10000, is added to Start's result when the root TumeSearchRoot call returned 1, so
     * the returned move carries this bit on top of its code.
     */
    public static final int TUMI_COMPLETE = 0x10000;

    /**
     * Move-flag and makeperm bits, with ALL_PERM as their union: 1|2|4 = 7. ORDINARY_PERM gates
     * SecondMake and deep moves. NULL_PERM marks a list entry as already searched at this node, so
     * a later generation pass over the same list skips it.
     */
    public static final int QUICK_PERM = 1;
    public static final int ORDINARY_PERM = 2;
    public static final int NULL_PERM = 4;
    public static final int ALL_PERM = 7;

    /**
     * States of the generation loop in Best. The loop keeps running while the state is 1, 2 or 9
     * (FIRST, SECOND, AVOID). LOOPEND still allows the switch to AVOID after the pass; LOOPEND2
     * ends the node outright.
     */
    public static final int MAKE_FIRST = 1;
    public static final int MAKE_SECOND = 2;
    public static final int MAKE_AVOID = 9;
    public static final int MAKE_LOOPEND = 10;
    public static final int MAKE_LOOPEND2 = 11;

    /**
     * Shared by every helper built in the constructor; each Susumeru on it must be matched by a
     * Modosu before the method that made it returns.
     */
    private BannData   bann;
    /**
     * Start reads listSen and countSen to build the root bans, then empties the list.
     */
    private KihuList kihu;

    /**
     * jiki.GetJiki() picks evalj when it returns 0 and evals otherwise, in both Best and
     * TermSearch.
     */
    private EvalS    evals;
    private EvalJ    evalj;
    public EvalStudy evalst;

    private Debug     debug;

    /**
     * best holds, per ply, the best move with its flags, pieces and depth, plus the window, tumi
     * flags, makeperm and enabnum that a node shares with its children. route holds the same
     * per-ply fields for the line currently being searched.
     */
    public  BestData best;
    private BestData route;

    public HashContents hash;
    public TumeSearch tume;
    public Tumero tumero;
    public Jiki jiki;

    /**
     * Set when deepening begins; Best compares the elapsed milliseconds against thinklimit.
     */
    private long start_time;

    /**
     * One move list per ply, indexed by search depth. Best recurses only while nowdepth < 14, and
     * TermSearch reuses the same lists, so depth must stay below 16.
     */
    public Sasite[] sasite;
    public MakeAll    make;
    public MakeDef    makedef;
    public MakeSasite makes;
    public MakeOute   makeou;

    public EvalSasite evalte;

    /**
     * Stamped, after increment, into each node's Sasite.index on entry, so every node visit gets a
     * new value; Start resets it to 1.
     */
    private int nindex;

    /**
     * Indexed directly by move code, so codes must lie in 0..65535; a 1 makes Best skip that move
     * at the root.
     */
    private int[] restrict_te;

    /**
     * thinklimit is in milliseconds and maxdepth is the last deepening iteration; tactics -1 turns
     * off the JyousekiData pick.
     */
    public int thinklevel;
    public long thinklimit;
    public int maxdepth;
    public int tactics;
    public int evalftype;
    /**
     * When set, Start bans a root move it has found and restarts deepening. oboetate_count counts
     * the Start calls in which this happened at least once.
     */
    public boolean oboetate_flag;
    public int oboetate_count;

    public String output = "";

    /**
     * Checked after each deepening iteration and, below ply 7, in Best's time test; this class
     * only reads it.
     */
    public boolean stopflag;

    /**
     * When route_force_flag is true, Best at each ply searches only the move held in route_force
     * for that ply; an entry of 0 lets every move through.
     */
    public boolean route_force_flag;
    public int[] route_force;

    /**
     * Scratch code that IsRepeatHorizonEffect, SpecialPrioritySort and TumeSearchUseLogProc
     * overwrite on each use, so no value in it outlives one of those calls.
     */
    private HashCode hashtemp;
    /**
     * Piece codes, looked up by OXY of the ply-3 move in IsRepeatHorizonEffect2.
     */
    private int data [] = {BannData.FU,BannData.KY,BannData.KE,BannData.GI,BannData.KI,BannData.KA,BannData.HI};

    /**
     * Builds every helper over the same board and hands this object to TumeSearch and Tumero. The
     * hash sizes go straight to the table constructors. The defaults give a 5000 ms limit and
     * depth 3, but tactics -1 keeps the JyousekiData pick off until a setter runs.
     */
    public Search(BannData b,Debug dbg,KihuList kh,int hash_no,int hash_no_tume,int hash_no_tumelog) {

        bann = b;
        debug = dbg;
        kihu = kh;

        sasite   = new Sasite[16];
        route_force =new int[16];
        for(int i=0;i<16;i++) {
            sasite[i] = new Sasite();
            route_force[i] = -1;
        }
        route_force_flag = false;
        evalj    = new EvalJ(bann);
        evals    = new EvalS(bann);
        evalst   = new EvalStudy(bann);
        best     = new BestData();
        route    = new BestData();
        hash     = new HashContents(bann,hash_no);
        tume     = new TumeSearch(bann,dbg,this,hash_no_tume,hash_no_tumelog);
        tumero   = new Tumero(bann,this,dbg);
        evalte   = new EvalSasite(bann,kihu);

        make     = new MakeAll(bann);
        makedef  = new MakeDef(bann);
        makes    = new MakeSasite(bann);
        makeou   = new MakeOute(bann);
        jiki     = new Jiki(bann);

        hashtemp = new HashCode();

        restrict_te = new int[65536];

        thinklevel = 1;
        thinklimit = 5000;
        maxdepth = 3;
        tactics = -1;
        evalftype = 0;
    }

    /**
     * Sets the level without the per-level table. Level -1 turns on Start's root-move ban, tumero
     * gets (0,0), tume gets a fixed (1000000,1000), and maxd sets the depth directly.
     */
    public void setThinkParamAndroid(int level,int tac,int maxd){
        thinklevel = level;
        tactics = tac;
        if(thinklevel == -1)
            oboetate_flag = true;
        else
            oboetate_flag = false;
        tumero.setParam(0,0);
        tume.setParam(1000000,1000);
        thinklimit = 5000;
        maxdepth = maxd;
    }

    /**
     * Maps levels -1..4 onto tumero and tume parameters, a time limit and a depth. For example,
     * level 3 gives tumero (1500,10), tume (adjust,3000), 20000 ms and depth 6. Any other level
     * clears oboetate_flag and leaves everything else as it was.
     */
    public void setThinkParam(int level,int tac,boolean isjava){
        this.thinklevel = level;
        this.tactics   = tac;

        oboetate_flag = false;

        // isjava scales the first tume parameter: 1000000 when true, 1 otherwise.
        int adjust = 1;
        if(isjava)
            adjust = 1000000;
        switch(thinklevel){
            case -1:
                tumero.setParam(0,0);
                tume.setParam(adjust,0);
                this.thinklimit = 5000;
                this.maxdepth   = 1;
                // Only level -1 enables the root-move ban, and it searches just one ply.
                oboetate_flag = true;
                break;
            case 0:
                tumero.setParam(0,0);
                tume.setParam(adjust,0);
                this.thinklimit = 5000;
                this.maxdepth   = 2;
                break;
            case 1:
                tumero.setParam(0,0);
                tume.setParam(adjust,1000);
                this.thinklimit = 5000;
                this.maxdepth   = 3;
                break;
            case 2:
                tumero.setParam(300,10);
                tume.setParam(adjust,1000);
                this.thinklimit = 10000;
                this.maxdepth   = 5;
                break;
            case 3:
                tumero.setParam(1500,10);
                tume.setParam(adjust,3000);
                this.thinklimit = 20000;
                this.maxdepth   = 6;
                break;
            case 4:
                tumero.setParam(1500,10);
                tume.setParam(adjust,3000);
                this.thinklimit = 20000;
                this.maxdepth   = 7;
                break;

        }
    }

    /**
     * Resets only jiki; the hash tables are cleared by Start when its clear argument is true.
     */
    public void Reset() {
        jiki.Reset();
    }

    public boolean tumerare;
    public int tumerare_te;

    /**
     * Runs once per Start before any search, so tumerare reports only what happened during that
     * call.
     */
    private void FlagReset() {
        tumerare = false;
    }

    // Neighbour offsets around the king, terminated by 0
    private int[] move = {-1,-11,9,-10,10,1,-9,11,0};

    /**
     * Returns the chosen move when rtype is 0, and otherwise the last value Best returned. That
     * value stays 0 when the move comes from TumeSearchRoot or JyousekiData, because deepening is
     * then skipped. Each stage runs only while result is still 0, so an earlier hit suppresses the
     * later stages.
     */
    public int Start(int teban,JyousekiData jdata,int rtype,boolean clear) {

        int  result = 0;
        boolean rev = false;
        boolean addtumi = false;
        int rvalue = 0;
        int count =0;

        // Mark moves that must not be chosen at the root
        for(int i=0;i<65536;i++) {
            restrict_te[i] = 0;
        }
        // The kihu moves are banned only when the side to move is not in check. For side -1 they
        // are reversed here so that they match the board after ReverseBann below.
        if(!bann.IsOute(teban)) {
            for(int i=0;i<this.kihu.countSen;i++) {
                if(teban == 1) {
                    restrict_te[kihu.listSen[i]] = 1;
                } else {
                    restrict_te[bann.ReverseSasite(kihu.listSen[i])] = 1;
                }
            }
        }
        // The list is used once; the next Start has no bans unless the list is filled again.
        kihu.countSen = 0;

        nindex = 1;
        for(int i=0;i<16;i++) {
            sasite[i].Reset();
        }

        // The search always runs with side +1 to move. The board and JyousekiData are reversed
        // now, and the result and tumerare_te are reversed back at the end. RestructHashCode
        // relies on ply 0 belonging to side +1.
        if(teban == -1) {
            bann.ReverseBann();
            if(jdata != null) {
                jdata.Reverse();
            }
            rev = true;
            teban *= -1;
        }

        this.FlagReset();

        debug.Init(rev);

        evalte.Init(maxdepth);

        best.Reset();

        if(clear) {
            tume.Init();
            hash.Reset();
        }

        // Level -1 skips this probe. A nonzero ret takes best.te[0] as the move; ret 1 also adds
        // the 0x10000 bit at the end.
        if(result == 0 && thinklevel >= 0) {
            int ret = tume.TumeSearchRoot(teban,best);
            if(ret != 0) {
                result = best.te[0];
            }
            if(ret == 1) {
                addtumi = true;
            }
        }

        // With match 2, evalJyouseki only biases evalte and returns 0, so deepening still runs.
        if(result == 0) {
            if(jdata != null && tactics >= 0) {
                result = evalJyouseki(teban,jdata,tactics);
                evalte.Normal(rev);
            } else {
                evalte.SetNonJyouseki(rev);
            }
        }

        // From level 2, ThinkTumero works on best before deepening; it does not set result here.
        if(result == 0 && thinklevel >= 2) {
            tumero.ThinkTumero(best,teban);
        }

        tume.tumekyokumen = 0;

        if(result == 0) {
            jiki.JikiHantei();

            if(oboetate_flag)
                jiki.jiki = 1;

            start_time = System.currentTimeMillis();

            // Iterative deepening. Each pass resets the window to (900000, -900000) and searches
            // to depth i. A nonzero best.te[0] replaces result, so a pass cut short by the clock
            // still keeps the last move it found.
            for(int i=1;i<=maxdepth;i++) {
                if(i == maxdepth) {
                    Debug.setOutput(Debug.debugon2);
                }
                best.alpha = 900000;
                best.beta = -900000;
                best.maxdepth = i;
                route.maxdepth = i;
                // threshold uses the final depth in every pass, not the current i.
                best.threshold = -maxdepth;
                best.te[0] = 0;
                best.eval[0] = 0;
                rvalue = Best(teban,0,0.0,0);

                if(best.te[0] != 0)
                    result = best.te[0];

                // Root-ban mode: when the value is above 100, the found move is banned and
                // deepening restarts (i=0, then i++ gives 1). The test Math.random()*150 +
                // count*10 < 150 always passes at count 0 and passes with chance
                // (150-10*count)/150 later, e.g. 100/150 at count 5. A value above 900000 always
                // passes, and at most 15 bans are made.
                if(oboetate_flag && !bann.IsOute(teban)){
                    if(rvalue > 100 && count < 15 &&
                            ((Math.random()*150 + count*10) < 150 ||(rvalue > 900000))) {

                        count ++;
                        restrict_te[result] = 1;

                        i=0;
                    }
                }

                if(stopflag)
                    break;
            }
        }

        if(count> 0) {
            oboetate_count ++;
        }

        debug.Update(result);

        if(rev) {
            bann.ReverseBann();
            result  = bann.ReverseSasite(result);
            teban *= -1;
            if(tumerare) {
                tumerare_te = bann.ReverseSasite(tumerare_te);
            }
        }

        // Added after the reversal, so ReverseSasite never sees the flag bit.
        if(addtumi) {
            result += 0x10000;
        }

        if(rtype == 0) {
            return result;
        } else {
            return rvalue;
        }
    }

    /**
     * Picks a move from JyousekiData by weighted random choice over the counts c[i], after
     * SortDown has ordered the entries. match 1 returns a legal move. match 2 returns 0 and
     * instead marks the legal entries in evalte with SetPart: 10 for the drawn one, 7 for the
     * rest, with evalftype set to 1. Any other match, or tactics -1, returns 0.
     */
    public int evalJyouseki(int teban,JyousekiData jdata,int tactics) {
        int te = 0;
        int i=0;
        evalftype = 0;
        if(jdata == null || tactics == -1) {
            return 0;
        } else {
            if(jdata.match == 0)
                return 0;
            jdata.SortDown();
            int total = jdata.getTotal();

            int len = jdata.s.length;
            if(jdata.match == 1 && len > 0) {
                // Two draws. The first (j=0) accepts an entry only if its tactics bits t[i] share
                // a bit with tactics, or if tactics is 0; the second accepts any legal entry.
                // Setting j to 2 and breaking leaves both loops.
                for(int j=0;j<2;j++) {
                    int v = (int)(Math.random()*total);
                    for(i=0;i<len;i++) {
                        int temp = kihu.TransFromCSA(teban,jdata.s[i]);
                        // v walks down the counts. With c = {6,4} and v = 7, entry 0 fails (7 >=
                        // 6), v becomes 1, and entry 1 is drawn. With non-negative counts, once v
                        // is below one entry's count it stays below for every later entry, so a
                        // rejected or illegal entry passes the draw on to the next acceptable one.
                        if(v < jdata.c[i]) {
                            if(bann.IsEnable(teban,temp,true)) {
                                if(!((jdata.t[i] & tactics) != 0) && tactics != 0 && j != 1) {
                                } else {
                                    te = temp;
                                    j=2;
                                    break;
                                }
                            }
                        }
                        v -= jdata.c[i];
                    }
                }
            }

            boolean done= false;
            if(jdata.match == 2 && len > 0) {
                int v = (int)(Math.random() *total);

                for(i=0;i<len;i++) {
                    int temp = kihu.TransFromCSA(teban,jdata.s[i]);

                    // Here v is reduced only for legal entries, and done limits the 10 mark to one
                    // entry.
                    if(bann.IsEnable(teban,temp,true)) {

                        if(v < jdata.c[i] && !done) {
                            evalte.SetPart(temp,10);
                            evalftype = 1;
                            done = true;
                        } else {
                            evalte.SetPart(temp,7);
                        }

                        v -= jdata.c[i];
                    }
                }
            }

            return te;
        }
    }

    /**
     * Returns the node value from side +1's view. prob builds up the moves' prob values; a node
     * expands while prob > -best.maxdepth and nowdepth < 14, and past that only while IsLeaf says
     * it is not a leaf. Children read the window from best.alpha and best.beta and write best.te,
     * best.depth and best.tumi at their own ply, which the parent then reads.
     */
    public int Best(int teban,int killer,double prob,int nowdepth) {
        int bestvalue = -EvalJ.INFINITY*teban,bestte = 0,bestflag = 0,value = 0;
        int pos = BannData.POS(teban),pos2 = BannData.RPOS(teban);
        boolean tumi = true;
        // Local copies of the window. A child's writes to best.alpha and best.beta never reach
        // them, and they are written back into best before each child call.
        int alpha = best.alpha,beta = best.beta;
        Sasite lsasite = sasite[nowdepth];

        lsasite.allnum = 0;
        lsasite.num = 0;
        lsasite.index = ++nindex;

        // IsLeaf may remove ORDINARY_PERM from this, which makes SecondMake add nothing at this
        // node.
        best.makeperm[nowdepth] = this.ALL_PERM;

        debug.EditNaibu(99,best.tumi[nowdepth],0,0,nowdepth);
        debug.EditNaibu(1,alpha,beta,0,nowdepth);

        // Set only on entry to ply 5, and read by leaves at ply 5 or deeper.
        if(nowdepth == 5)
            best.eval[5] = this.IsRepeatHorizonEffect2(teban,nowdepth);

        if(jiki.GetJiki() == 0) {
            bestvalue = this.evalj.Eval(teban);
        } else {
            bestvalue = this.evals.Eval(teban);
        }

        if(   (!(prob <= (-best.maxdepth)) &&
               nowdepth <  14)
               ||
              (nowdepth <  14 && !IsLeaf(teban,prob,nowdepth,bestvalue) )){

            //
            //  Null Move Pruning
            //
            if(this.thinklevel >= 1 && !bann.IsOute(teban)) {
                // Null-move test, only when the static value already reaches this side's cutoff
                // bound (alpha for +1, beta for -1). If the reduced null search still reaches it,
                // the node returns that value at once with no move.
                if( (teban == 1 && bestvalue >= alpha) ||
                    (teban == -1 && bestvalue <= beta )){
                    bestvalue = NullMovePruning(teban,prob,nowdepth);
                    if( (teban == 1 && bestvalue >= alpha) ||
                        (teban == -1 && bestvalue <= beta)){
                        best.depth[nowdepth] = nowdepth;
                        return bestvalue;
                    }
                }
            }

            /////// for best search ////////
            bestvalue = -EvalJ.INFINITY*teban;

            // SetTumeFlag runs only while tume.sumtime is below tume.maxsumtime; otherwise the
            // tumi flags stay as inherited.
            if(tume.sumtime < tume.maxsumtime) {
                SetTumeFlag(teban,nowdepth);
            }

            int makeloop = 1;
            // Generation state machine. Pass 1 adds the hash, makes, killer and null moves; pass 2
            // adds ordinary moves; pass 9 widens num to allnum. Each pass rescans the whole list,
            // and NULL_PERM skips entries already searched, so no move is searched twice at one
            // node.
            while(makeloop == 1 || makeloop == 2 || makeloop == 9) {

                // In check, the full defence list is made and sorted in one pass. The parent's
                // route.flag gets TUMI_COMPLETE, which TumeSearchUseLogProc and the AVOID switch
                // read.
                if(bann.IsOute(teban)) {
                    makedef.Make(teban,lsasite);
                    this.SpecialPrioritySort(lsasite,teban,nowdepth);
                    makeloop = MAKE_LOOPEND2;
                    if(nowdepth > 0) {
                        route.flag[nowdepth-1] |= this.TUMI_COMPLETE;
                    }
                }
                else if(makeloop == 1) {

                    // ret 1 means the hash or log lookup found this side's tumi flag, so the node
                    // scores 900000*teban without searching any move.
                    int ret = this.FirstMake(teban,killer,lsasite,nowdepth);
                    if(ret == 1) {
                        debug.EditNaibu(15,0,0,0, nowdepth);
                        makeloop = MAKE_LOOPEND2;
                        bestvalue = teban*900000;
                        best.tumi[nowdepth] = TumeSearch.AddFlagTumi(BannData.POS(teban),best.tumi[nowdepth]);
                        break;
                    }
                    makeloop = MAKE_SECOND;

                } else if(makeloop == MAKE_SECOND) {
                    this.SecondMake(teban,lsasite,nowdepth);
                    makeloop = MAKE_LOOPEND;
                } else if(makeloop == MAKE_AVOID) {
                    lsasite.num = lsasite.allnum;
                    makeloop = MAKE_LOOPEND2;

                }

                // The own-king probe (mode 0) runs until its searched flag is set. Mode 1 runs
                // only on the pass right after FirstMake, and a true result scores the node
                // 900000*teban and leaves the loop.
                if(!bann.IsOute(teban)) {
                    if(!TumeSearch.GetFlagSearchedMyKing(best.tumi[nowdepth])) {
                        tume.TumeSyougiInside(best,teban,nowdepth,0);
                    }
                    if(!TumeSearch.GetFlagIsTumi(BannData.POS(teban),best.tumi[nowdepth]) &&
                       !TumeSearch.GetFlagSearched(best.tumi[nowdepth]) &&
                        makeloop == MAKE_SECOND )
                    if(tume.TumeSyougiInside(best,teban,nowdepth,1)){
                        makeloop = MAKE_LOOPEND2;
                        bestvalue = teban*900000;
                        break;
                    }
                }

                bann.ResetUpdateKiki();
                // lsasite.num, not allnum, bounds the scan; only AVOID, and SecondMake at plies 0
                // and 1, widen num to allnum.
                int e = lsasite.num;
                for(int i=0;i<e;i++) {
                    route.te[nowdepth]    = lsasite.te[i];
                    route.flag[nowdepth]  = lsasite.flag[i];
                    route.koma[nowdepth]  = bann.getbann(BannData.OXY(lsasite.te[i]));
                    route.tori[nowdepth]  = bann.getbann(BannData.NXY(lsasite.te[i]));
                    route.makeperm[nowdepth] = best.makeperm[nowdepth];

                    if(nowdepth == 0 && restrict_te[lsasite.te[i]] == 1) {
                        System.out.println("RESTRICT:"+ BannData.OXY(lsasite.te[i])+""+BannData.NXY(lsasite.te[i])+"");
                    } else {
                    if( (!route_force_flag || route_force[nowdepth] == 0 ||
                         (route_force[nowdepth] == route.te[nowdepth])) && (lsasite.flag[i] & this.NULL_PERM) == 0) {
                        // Moves flagged ORDINARY_PERM are dropped when their prob would bring the
                        // total to -maxdepth or below; other moves are searched anyway. Example:
                        // maxdepth 3, prob -2.5 and a move prob of -0.5 give -3, so an ordinary
                        // move is dropped.
                        if(!(prob + lsasite.prob[i] <= -best.maxdepth && (lsasite.flag[i] & this.ORDINARY_PERM) != 0)) {

                            // Marked before the search, so a later pass skips this move even if
                            // this pass breaks out early.
                            lsasite.flag[i] |= this.NULL_PERM;

                            if(nowdepth == 0 && jiki.GetJiki()==0) {
                                best.eval[0] = this.evalte.eval[lsasite.te[i]];
                            }

                            // A move that leaves the mover in check is undone and ignored; tumi
                            // turns false at the first move that does not.
                            bann.Susumeru(teban,lsasite.te[i]);

                            if(bann.IsOute(teban)) {
                                bann.Modosu();
                            } else {
                                tumi = false;
                                debug.EditNaibu(0,lsasite.te[i],0,0,nowdepth);
                                Debug.kyokumen++;

                                best.alpha = alpha;
                                best.beta = beta;

                                best.enabnum[(nowdepth+1)*2+pos] = 0;
                                best.enabnum[(nowdepth+1)*2+pos2] = 0;

                                // The child inherits this ply's tumi flags minus the four per-node
                                // search markers, so it runs those searches again for its own
                                // position.
                                best.tumi[nowdepth+1] = best.tumi[nowdepth];
                                best.tumi[nowdepth+1] = TumeSearch.RemoveFlagSearched(best.tumi[nowdepth+1]);
                                best.tumi[nowdepth+1] = TumeSearch.RemoveFlagSearchedMyKing(best.tumi[nowdepth+1]);
                                best.tumi[nowdepth+1] = TumeSearch.RemoveFlagNonLogSearch(best.tumi[nowdepth+1]);
                                best.tumi[nowdepth+1] = TumeSearch.RemoveFlagSearchMyKing(best.tumi[nowdepth+1]);

                                // A board seen 2, 4, ... plies earlier, whose codemoti times teban
                                // was greater then, scores 900000*teban without recursing.
                                if(this.IsRepeatHorizonEffect(teban,nowdepth)) {
                                    value = 900000 * teban;
                                } else {
                                    //深くする
                                    value = Best(-teban,killer,prob + lsasite.prob[i],nowdepth+1);
                                }
                                // The child's best move becomes the killer for the next sibling.
                                killer = best.te[nowdepth+1];

                                best.enabnum[nowdepth*2+pos] = best.enabnum[nowdepth*2+pos] + best.enabnum[(nowdepth+1)*2+pos];
                                best.enabnum[nowdepth*2+pos2] = best.enabnum[nowdepth*2+pos2] + best.enabnum[(nowdepth+1)*2+pos2];

                                bann.Modosu();

                                // The clock is ignored beyond ply 7 unless stopflag is set. On
                                // timeout the root ends its loop, keeping best.te[0] from earlier
                                // moves, and the value just returned is dropped; deeper nodes
                                // return (-teban)*INFINITY.
                                if((nowdepth > 7 && !stopflag) || (System.currentTimeMillis() - start_time) <=  this.thinklimit) {

                                } else {
                                    if(nowdepth == 0) {
                                        makeloop = MAKE_LOOPEND2;
                                        break;
                                    } else {
                                        return (-teban)*EvalJ.INFINITY;
                                    }
                                }

                                debug.EditNaibu(5,lsasite.te[i],value,lsasite.flag[i],nowdepth);
                                // When this side already carries the tumi flag, TumeReSearch is
                                // tried after each move; success scores 900000*teban and ends the
                                // node.
                                if(TumeSearch.GetFlagIsTumi(BannData.POS(teban),best.tumi[nowdepth])) {
                                    if(tume.TumeReSearch(teban,best,route,nowdepth)) {
                                        makeloop = MAKE_LOOPEND2;
                                        bestvalue = teban*900000;
                                        break;
                                    }
                                }

                                if(TumeSearch.GetFlagIsTumi(BannData.POS(-teban),best.tumi[nowdepth+1])) {
                                    tume.AdjustTumeLog(teban,best,nowdepth);
                                }

                                //
                                //  Horizon Effect Suppression
                                //
                                if(Math.abs(value) < 900000 && ((teban == 1 && value < alpha) || (teban == -1 && value > beta))) {
                                    // Only non-mate values on the losing side of this side's bound
                                    // reach HorizonProc; when it returns true the move scores
                                    // INFINITY*teban instead.
                                    if(HorizonProc(teban,nowdepth)) {
                                        value = EvalJ.INFINITY * teban;
                                        debug.EditNaibu(14, value, 0, 0, nowdepth);
                                    }
                                }

                                // A strictly better value replaces the best move and moves this
                                // side's bound (beta for +1, alpha for -1), which later children
                                // then receive as their window.
                                if(value*teban > bestvalue*teban){
                                   bestte = lsasite.te[i];
                                   bestflag = lsasite.flag[i];
                                   bestvalue = value;
                                   best.te[nowdepth]   = bestte;
                                   best.flag[nowdepth] = bestflag;
                                   best.koma[nowdepth] = bann.getbann(BannData.OXY(bestte));
                                   best.tori[nowdepth] = bann.getbann(BannData.NXY(bestte));
                                   best.depth[nowdepth] = best.depth[nowdepth+1];

                                   if(teban == 1) {
                                       beta = Math.max(value,beta);
                                   } else {
                                       alpha = Math.min(value,alpha);
                                   }
                                }

                                //BetaCut,AlphaCut
                                if((teban == 1 && value >= alpha) || (teban == -1 && value <= beta)) {
                                    debug.EditNaibu(2,value,alpha,0,nowdepth);
                                    makeloop = MAKE_LOOPEND2;
                                    break;
                                }

                                // Counts the moves searched without a cutoff into the opposite
                                // side's enabnum slot; the parent adds these counts into its own
                                // ply.
                                best.enabnum[nowdepth*2+pos2]++;
                            }
                            }
                        }
                    }
                }
                // If the ordinary pass ended with every move losing by 900000 or more, and the
                // move two plies up lacks TUMI_COMPLETE, one more pass searches every generated
                // move.
                if((bestvalue*teban) <= -900000 && makeloop == MAKE_LOOPEND) {
                    if(!bann.IsOute(teban) && nowdepth >= 2) {
                        if((route.flag[nowdepth-2] & this.TUMI_COMPLETE) == 0) {
                            makeloop = MAKE_AVOID;
                        }
                    }
                }
            }

            // A node below the root with no legal move and a losing value becomes a win for the
            // mover when OXY of the parent's move is 0.
            if(!(nowdepth <= 0) && (bestvalue * teban) < (-900000) && tumi == true) {
                if(BannData.OXY(route.te[nowdepth-1]) == 0) {
                    bestvalue = 900000*teban;
                }
            }

            // NULL_PERM is a per-node search mark, so it is stripped before the best flag goes
            // into the hash table.
            if((best.flag[nowdepth] & this.NULL_PERM) != 0) {
                best.flag[nowdepth] -= this.NULL_PERM;
            }
            hash.SetHashContents(best,teban,nowdepth,bestvalue);
            return bestvalue;
        } else {
            // Leaf value: the static score plus best.eval[0], which holds the root move's evalte
            // value when jiki is 0 and stays 0 otherwise. From ply 5 the pattern score is added
            // too.
            if(nowdepth >= 5) {
                best.depth[nowdepth] = nowdepth;
                return bestvalue + best.eval[0] + best.eval[5];
            } else {
                best.depth[nowdepth] = nowdepth;
                return bestvalue + best.eval[0];
            }
        }
    }

    /**
     * Applies only when this move lands where the previous ply's move landed and that move had
     * ORDINARY_PERM or a 0x4008 bit. h starts from the position two plies back and takes the
     * child's reply without that pair of moves. Then h and the real board receive the same
     * hash-table best moves. Equal codes give 1, and a line that reaches ply 16, passes best.depth
     * or runs out of legal hash moves gives 2; both return true. A check, or a failed lookup for
     * the side whose move h also gets, gives false.
     */
    private boolean HorizonProc(int teban,int depth) {
        boolean bret = false;
        int iret = 0;
        int mcount = 0,nowdepth = depth;
        int i;
        HashCode h = new HashCode();
        if(depth > 0) {
            if(BannData.NXY(route.te[depth-1]) == BannData.NXY(route.te[depth])) {
                if((route.flag[depth-1] & this.ORDINARY_PERM) != 0 || (route.flag[depth-1] & 0x4008) != 0) {
                    bret = true;
                }
            }
        }
        if(!bret)
            return bret;
        debug.EditNaibu(99,-123,0,0,depth);

        bann.Susumeru(teban,route.te[nowdepth]);
        mcount++;
        teban *= -1;
        bann.GetHashCodeBefore(2,h);

        //直前で玉を取っているなら駄目。
        bann.ChangeHashCode(h,teban,best.te[depth+1],best.koma[depth+1],best.tori[depth+1]);
        // An illegal reply returns false after undoing the one move made; a null reply (0) returns
        // true.
        if(!bann.IsEnable(teban,best.te[depth+1],true)) {
            bann.Modosu();
            return false;
        }
        if(best.te[depth+1] == 0) {
            debug.EditNaibu(14,best.te[depth+1],2,0,depth);
            bann.Modosu();
            return true;
        }

        bann.Susumeru(teban,best.te[depth+1]);
        nowdepth++;mcount++;
        teban *= -1;
        debug.EditNaibu(14,best.te[depth+1],1,0,depth);
        // mcount counts every Susumeru, so all of them are undone below whichever way the loop
        // ends. Each lookup reassigns i, so only a break ends the loop.
        for(i=0;;i++) {
            i = hash.GetHashContents(teban,h.code,h.codemoti,false);
            if(i != -1 && bann.IsEnable(teban,hash.bestte[i],true) && !TumeSearch.GetFlagIsTumi(BannData.POS(teban),hash.tumi[i])) {
                debug.EditNaibu(14,hash.bestte[i],0,0,depth);
                bann.ChangeHashCode(h,teban,hash.bestte[i],hash.koma[i],bann.getbann(BannData.NXY(hash.bestte[i])));
                bann.Susumeru(teban,hash.bestte[i]); mcount++;nowdepth++;
                if(bann.hashcodebann == h.code) {
                    iret = 1;
                    break;
                }
                if(bann.IsOute(teban)) {
                    iret = 0;
                    break;
                }
                teban *= -1;
                i = hash.GetHashContents(teban,bann.hashcodebann,bann.hashcodemoti,false);
                if(!(nowdepth < 16 && nowdepth <= best.depth[nowdepth] && i != -1) || !bann.IsEnable(teban,hash.bestte[i],true)) {
                    iret = 2;
                    debug.EditNaibu(14,123,0,0,depth);
                    break;
                }
                bann.ChangeHashCode(h,teban,hash.bestte[i],hash.koma[i],bann.getbann(BannData.NXY(hash.bestte[i])));
                bann.Susumeru(teban,hash.bestte[i]); mcount++;nowdepth++;
                teban *= -1;
            } else {
                iret = 0;
                break;
            }
        }
        for(i=0;i<mcount;i++) {
            bann.Modosu();
        }
        if(iret == 1 || iret == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when a leaf should be extended with moves from the hash table. That happens
     * when the entry for this position has a best move or this side's tumi flag, or when a rebuilt
     * position gives a stored move that MakeSasiteFromHash adds. Each rebuild drops an earlier own
     * move j flagged 0x10 together with the move before it. A value already at this side's cutoff
     * returns true at once.
     */
    private boolean HorizonTermProcPlus(int teban,int value,int depth) {
        boolean ret = true;

        if((teban == -1 && value <= best.beta) || (teban == 1 && value >= best.alpha)) {
            return true;
        }

        int ihash = hash.GetHashContents(teban,bann.hashcodebann,bann.hashcodemoti,false);
        if(ihash != -1) {

            if(hash.bestte[ihash] != 0 || TumeSearch.GetFlagIsTumi(BannData.POS(teban),hash.tumi[ihash]))
            {

              ret = false;
              debug.EditNaibu(32,0,0,0,depth);
            }
        }
        int i=0,j=0;
        HashCode h = new HashCode();

        for(i=3;i>=0;i--) {
            bann.GetHashCodeBefore(depth,h);

            if(teban == 1) {
                // j picks this side's own plies: even 2..8 for +1, odd 1..7 for -1, and only plies
                // below depth count. Example: teban 1 and i 1 give j 4 and target (2<<4)+(2<<3) =
                // 48, which drops moves 3 and 4.
                j = i * 2 + 2;
            } else {
                j = i * 2 + 1;
            }

            if(j < depth && (route.flag[j] & 0x10) != 0) {
                this.RestructHashCode(h,((2<<j) + (2<<(j-1))),depth);

                ihash = hash.GetHashContents(teban,h.code,h.codemoti,false);
                if(ihash != -1) {
                    if(!this.MakeSasiteFromHash(teban,ihash,depth,value,false)) {
                        ret = false;
                    }
                }
            }
        }

        // The second pass needs two flagged own moves, j and j-2, and drops the four moves j-3..j.
        // i stops at 1, so j-3 is never negative.
        for(i=3;i>=1;i--) {
            bann.GetHashCodeBefore(depth,h);

            if(teban == 1) {
                j = i * 2 + 2;
            } else {
                j = i * 2 + 1;
            }

            if(j < depth && (route.flag[j] & 0x10) != 0 && (route.flag[j-2] & 0x10) != 0) {
                this.RestructHashCode(h,((2<<j) + (2<<(j-1)) + (2<<(j-2)) + (2<<(j-3))),depth);

                ihash = hash.GetHashContents(teban,bann.hashcodebann,bann.hashcodemoti,false);
                if(ihash != -1) {
                    if(!this.MakeSasiteFromHash(teban,ihash,depth,value,false)) {
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Compares the board code after the mover's move with the codes 2, 4, ... plies back, up to
     * depth+1. A match where codemoti times teban was greater then returns true.
     */
    private boolean IsRepeatHorizonEffect(int teban,int depth) {
        for(int i = 2;i<=depth+1;i+=2) {
            bann.GetHashCodeBefore(i,hashtemp);
            if(bann.hashcodebann == hashtemp.code && hashtemp.codemoti *teban > bann.hashcodemoti*teban)  {
                return true;
            }
        }
        return false;
    }

    /**
     * Scores a fixed five-ply pattern. Moves 0, 1 and 2 end on one square; moves 1 and 2 capture
     * pieces of equal absolute value, which also equals data at OXY of move 3; move 3 ends where
     * move 1 started; and moves 0 and 3 have OXY below 11. A match gives -50, or -10000 when, back
     * at the ply-0 position, the move from move 2's start to move 4's end is legal or those
     * squares coincide.
     */
    private int IsRepeatHorizonEffect2(int teban,int depth) {
        int nret = 0;
        //お互いの武者がとられる結末の場合のみ
        if(depth == 5 && BannData.OXY(route.te[0]) < 11 && BannData.OXY(route.te[3]) < 11 &&
                BannData.NXY(route.te[0]) == BannData.NXY(route.te[1]) &&
                BannData.NXY(route.te[1]) == BannData.NXY(route.te[2]) &&
                Math.abs(route.tori[1]) == Math.abs(route.tori[2]) &&
                Math.abs(route.tori[2]) == Math.abs(data[BannData.OXY(route.te[3])]) &&
                BannData.OXY(route.te[1]) == BannData.NXY(route.te[3])) {
                    debug.EditNaibu(16,-100,0,0,depth);
                    nret = -50;
                    int i;
                    // Five undos and flips return to ply 0, where teban is the side to move there;
                    // the five replays restore the board before returning.
                    for(i=0;i<5;i++) {
                        bann.Modosu();
                        teban *= -1;
                    }
                    if(bann.IsEnable(teban,BannData.OXY(route.te[2])*128+BannData.NXY(route.te[4]),true) ||
                        BannData.OXY(route.te[2]) == BannData.NXY(route.te[4])) {
                        //相手が取り返した場合のみ得点がある
                        nret = -10000;
                        debug.EditNaibu(16,-10000,0,0,depth);
                    }
                    for(i=0;i<5;i++) {
                        bann.Susumeru(teban,route.te[i]);
                         teban *= -1;
                    }
                 return nret;
        }
        return nret;
    }

    /**
     * Adds to each move's priority the enablenum stored for the position it leads to. The position
     * is found by applying the move to a copy of the board code, not by playing it, and positions
     * missing from the table add nothing. All allnum moves are scored before the descending sort.
     */
    public void SpecialPrioritySort(Sasite lsasite,int teban,int depth) {
            for(int i=0;i<lsasite.allnum;i++) {
                int te = lsasite.te[i];
                int koma = bann.getbann(BannData.OXY(te));
                int tori = bann.getbann(BannData.NXY(te));
                hashtemp.code = bann.hashcodebann;
                hashtemp.codemoti = bann.hashcodemoti;
                bann.ChangeHashCode(hashtemp,teban,te,koma,tori);
                int ihash = hash.GetHashContents(-teban,hashtemp.code,hashtemp.codemoti,false);
                if(ihash != -1) {
                    lsasite.priority[i] =  lsasite.priority[i] + hash.enablenum[ihash];
                }
            }

        lsasite.PrioritySortDown();
    }

    /**
     * Adds the first-pass moves in this order: the hash move if legal (0 is allowed below the
     * root), makes moves after a non-null previous move, a legal killer with make.Atari's flag,
     * and the null move 0 below the root. Returns 1 when the hash entry or the log lookup already
     * gives this side's tumi flag.
     */
    private int FirstMake(int teban,int killer,Sasite lsasite,int depth) {
        int i;

        i = hash.GetHashContents(teban,bann.hashcodebann,bann.hashcodemoti,false);
        if(i != -1) {
            if(bann.IsEnable(teban,hash.bestte[i],true)) {
                if(depth > 0 || hash.bestte[i] != 0)
                    lsasite.Add(hash.bestte[i],hash.flag[i],0);
                if(TumeSearch.GetFlagIsTumi(BannData.POS(teban),hash.tumi[i]))
                    return 1;
                // Takes the stored tumi flags but keeps this node's low 8 bits; e.g. stored 0x1200
                // with current 0x0034 gives 0x1234.
                best.tumi[depth] = hash.tumi[i] | (best.tumi[depth] & 0xff);
            }
        }

        if(!bann.IsOute(teban) && TumeSearch.GetFlagLogSearch(BannData.POS(teban),best.tumi[depth])) {
            if(TumeSearchUseLogProc(teban,depth)) return 1;
        }

        if(depth > 0 && route.te[depth-1] != 0) {
            makes.Set(route,teban,lsasite,depth);
            makes.QuickSasite();
            makes.MakeTori(false);
        }

        if(killer != 0 && bann.IsEnable(teban,killer,true)) {
            make.Atari(teban,killer);
            lsasite.Add(killer,make.tempflag,0);
        }

        if(depth != 0) {
            lsasite.Add(0,0,0);
        }

        // When the last two plies landed on one square, moves to that square get prob -0.5, so
        // searching one lowers the child's prob by only 0.5.
        for(i=0;i<lsasite.num;i++) {
            if(depth>=2 && BannData.NXY(route.te[depth-2]) == BannData.NXY(route.te[depth-1])) {
                if(BannData.NXY(lsasite.te[i]) == BannData.NXY(route.te[depth-1])) {
                    lsasite.prob[i] = -0.5;
                }
            }
        }
        return 0;
    }

    /**
     * Does nothing once IsLeaf has removed ORDINARY_PERM. Below ply 1 only BasicMove runs. At
     * plies 0 and 1, num is widened to allnum, MakeAllSasite adds every move, and the list is
     * sorted by priority.
     */
    private void SecondMake(int teban,Sasite lsasite,int depth) {
        if((best.makeperm[depth] & ORDINARY_PERM) == 0) {
            return;
        }

        if(!(depth == 0 || depth == 1)) {
            makes.Set(route,teban,lsasite,depth);
            makes.BasicMove();
        } else {
            makes.Set(route,teban,lsasite,depth);
            makes.BasicMove();
            lsasite.num = lsasite.allnum;
            make.MakeAllSasite(teban,lsasite);
            this.SpecialPrioritySort(lsasite,teban,depth);
        }
    }

    /**
     * Decides whether a node past the depth budget stops at its static value (true) or is searched
     * further. Reached only below the root, since prob 0 exceeds -best.maxdepth there, so depth-1
     * is valid. The extensions that clear ORDINARY_PERM search only moves already listed or added
     * here. The end test, which keeps full generation, opens nodes whose attack score could flip
     * the result.
     */
    private boolean IsLeaf(int teban,double prob,int depth,int value) {
        int ji       = jiki.GetJiki(),atp = 0,exvalue = 0;
        int pos      = BannData.POS(teban),pos2 = BannData.RPOS(teban);
        boolean isleaf = true;

        if(depth >= 2 && route.te[depth-2] == 0 && route.te[depth-1] == 0) {
            return true;
        }

        if(bann.IsOute(teban)) {
            return false;
        }

        if(this.thinklevel >= 1) {
            if((TumeSearch.GetFlagLogSearch(pos,best.tumi[depth]) && ((teban == 1 && value < best.alpha) ||
                                                                   (teban == -1 && value > best.beta))) ||
               (TumeSearch.GetFlagLogSearch(pos2,best.tumi[depth]) && ((teban == -1 && value < best.alpha) ||
                                                                   (teban == 1 && value > best.beta)))) {
                best.makeperm[depth] -= ORDINARY_PERM;
                return false;
            }
            if(!this.HorizonTermProcPlus(teban, value,depth)) {
                best.makeperm[depth] -= ORDINARY_PERM;
                return false;
            }
        }
        if(this.thinklevel >= 2) {
            makeou.sasite = sasite[depth];
            makeou.MakeTumi(teban,tume.GetEscapeAngle(teban,depth));
            if(makeou.sasite.num > 0) {
                best.makeperm[depth] -= ORDINARY_PERM;
                return false;
            }
        }
        if(prob <=    -best.maxdepth-2) {
            return true;
        }

        if(this.thinklevel == -1) {
            makes.Set(route,teban,sasite[depth],depth);
            makes.QuickSasite();
            if(sasite[depth].num > 0) {
                best.makeperm[depth] -= ORDINARY_PERM;
                return false;
            }
        }
        //利きの数による影響。(1)
        if(( (teban == -1 && value < best.alpha) ||
             (teban == 1 && value > best.beta ))  &&  route.te[depth-1] != 0) {
            // When the value is outside the window and the previous move was not null, a large
            // attack score keeps the node open if subtracting it pulls the value back past the
            // bound (over 400 for evalj, over 50 for evals). Example: teban 1, value 500, beta
            // 300, alpha 600 and atp 450 give 50, which is below alpha, so the node is not a leaf.
            if(ji == 0) {
                atp = evalj.GetAtariPoint(teban, evalj.exchange);
                exvalue = value - atp*teban;
                if(atp > 400 && (teban == 1 && exvalue < best.alpha ||
                                 teban == -1 && exvalue > best.beta)) {
                    isleaf = false;
                }
            } else {
                atp = evals.GetAtariPoint(teban, evals.exchange);
                exvalue = value - atp*teban;
                if(atp > 50 && (teban == 1 && exvalue < best.alpha ||
                                teban == -1 && exvalue > best.beta)) {
                    isleaf = false;
                }
            }
        }
        return isleaf;
    }

    /**
     * Sets the per-node tumi flags that steer the tume calls in Best. NonLogSearch is set when the
     * node already has a log-search flag, or when at ply 1 or 2 a square next to the opponent's
     * king has update kiki -1. SearchMyKing follows the rule in the comment below. Nothing is set
     * while this side is in check.
     */
    public void SetTumeFlag(int teban,int depth)  {
        boolean bret = false;
        int tteban = teban;

        if(bann.IsOute(tteban))
            return;

        if(!bann.IsOute(teban * -1) && depth >0) {
            int ou = bann.getkomap(BannData.RPOS(teban),BannData.OU,0);
            //近接王手
            if(depth <= 2) {
                for(int i=0;move[i] != 0;i++) {
                    if(bann.GetUpdateKiki(ou+move[i]) == -1) {
                        bret = true;
                        break;
                    }
                }
            }
        }
        //逃げ待ちがあるときは詰め探索しない
        if(bret || TumeSearch.GetFlagLogSearch(BannData.POS(teban),best.tumi[depth])) {
            best.tumi[depth] = TumeSearch.AddFlagNonLogSearch(best.tumi[depth]);
            debug.EditNaibu(20, 0, 0, 0, depth);
        }
        bret = false;
        int ou = bann.getkomap(BannData.POS(teban),BannData.OU,0);

        // Own-king probe is forced at the root and after a capture up to ply 5. After other quiet
        // moves it is done only up to ply 2, when a square next to the king has update kiki 1,
        // and never after a move flagged 0x400a.
        if(!(depth > 0 && (route.tori[depth-1] == 0 || depth > 5))) {
            bret = true;
        } else
            if( (route.flag[depth-1] & 0x400a) != 0)
                bret = false;
        else if(depth <= 2)
        {
            for(int i=0;move[i] != 0;i++) {
                if(bann.GetUpdateKiki(ou+move[i]) == 1) {
                    bret = true;
                    break;
                }
            }
        }

        if(bret) {
            best.tumi[depth] = TumeSearch.AddFlagSearchMyKing(best.tumi[depth]);
            debug.EditNaibu(21, 0, 0, 0, depth);
        }
    }

    /**
     * Tries the tume log for this node. If that fails beyond ply 3, it looks at the positions 3,
     * 5, ... plies back while the move at that ply carries TUMI_COMPLETE. It applies the last move
     * (as side -teban) to each and retries with the stored tumi flags when their index differs.
     * best.tumi[depth] is restored after each retry, but not after the first, direct attempt.
     */
    public boolean TumeSearchUseLogProc(int teban,int depth) {
        int backup,ihash = 0;
        boolean ret = false;

        backup = best.tumi[depth];
        if(tume.TumeSearchUseLog(best,teban,depth)) {
            debug.EditNaibu(26,TumeSearch.GetFlagTumeIndex(BannData.POS(teban),best.tumi[depth]), 0, 0, depth);
            return true;
        } else {
            debug.EditNaibu(27,TumeSearch.GetFlagTumeIndex(BannData.POS(teban),best.tumi[depth]), 0, 0, depth);
            if(depth <= 3) return false;
            // Example: depth 6 checks i 3 and 5 through route.flag[3] and route.flag[1], stopping
            // at the first one without TUMI_COMPLETE.
            for(int i=3;i<depth && (route.flag[depth-i] & TUMI_COMPLETE) != 0;i+=2) {
                bann.GetHashCodeBefore(i,hashtemp);
                bann.ChangeHashCode(hashtemp,-teban,route.te[depth-1],route.koma[depth-1],route.tori[depth-1]);
                ihash = hash.GetHashContents(teban,hashtemp.code,hashtemp.codemoti,false);
                if(ihash != -1) {
                    if(TumeSearch.GetFlagTumeIndex(BannData.POS(teban),hash.tumi[ihash]) !=
                       TumeSearch.GetFlagTumeIndex(BannData.POS(teban),best.tumi[depth])) {
                        best.tumi[depth] = hash.tumi[ihash];
                        if(tume.TumeSearchUseLog(best,teban,depth)) {
                            debug.EditNaibu(26,TumeSearch.GetFlagTumeIndex(BannData.POS(teban),best.tumi[depth]), 0, 0, depth);
                            ret = true;
                            best.tumi[depth] = backup;
                            return ret;
                        }
                        best.tumi[depth] = backup;
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Short search over MakeTori moves, plus QuickSasite on the first two plies. It stops after a
     * move onto an empty square (tori 0) and always by termdepth 3. Out of check the static value
     * stands in as the best so far and can cut off at once; in check every defence is searched. It
     * uses Best's window rules, moves the bound after every move and writes no best or hash data.
     */
    public int TermSearch(int teban,int depth,int termdepth) {
        int i=0,bestvalue = -EvalJ.INFINITY*teban,value = 0;
        int alpha = best.alpha,beta = best.beta;
        boolean isoute = false;
        Sasite lsasite = sasite[depth];

        lsasite.num = 0;
        lsasite.allnum = 0;
        lsasite.index = ++nindex;

        if(!bann.IsOute(teban)) {
            if(jiki.GetJiki() == 0) {
                bestvalue = evalj.Eval(teban);
            } else {
                bestvalue = evals.Eval(teban);
            }
            // termdepth 0 always generates, termdepth 1 or 2 generates only if the last move's
            // tori was nonzero, and termdepth 3 returns the static value.
            if(!((termdepth > 0 && route.tori[depth-1] == 0) || termdepth >= 3)) {
                makes.Set(route,teban,lsasite,depth);
                if(termdepth <= 1)
                    makes.QuickSasite();
                makes.MakeTori(false);
            } else {
                return bestvalue;
            }
        } else {
            isoute = true;
            makedef.Make(teban,lsasite);
        }

        if((teban == 1 && bestvalue >= alpha) ||
           (teban == -1 && bestvalue <= beta)) {
            debug.EditNaibu(2,bestvalue,alpha,0,depth);
            return bestvalue;
        }

        bann.ResetUpdateKiki();
        for(i=0;i<lsasite.num;i++) {
            if(!isoute) {
                makes.Atari(teban,lsasite.te[i]);
                // Outside check, moves whose makes.Atari flag has bit 8 set are skipped.
                if((makes.tempflag & 8) != 0)
                   continue;
            }
            route.te[depth]    = lsasite.te[i];
            route.flag[depth]  = lsasite.flag[i];
            route.koma[depth]  = bann.getbann(BannData.OXY(lsasite.te[i]));
            route.tori[depth]  = bann.getbann(BannData.NXY(lsasite.te[i]));

            bann.Susumeru(teban,lsasite.te[i]);
            if(bann.IsOute(teban)) {
                bann.Modosu();
            } else {
                debug.EditNaibu(0,lsasite.te[i],0,0,depth);

                best.alpha = alpha;
                best.beta  = beta;

                value = TermSearch(-teban,depth+1,termdepth+1);

                if(value*teban > bestvalue*teban){
                    bestvalue = value;
                }

                bann.Modosu();

                debug.EditNaibu(5,lsasite.te[i],value,lsasite.flag[i],depth);

                if(teban == 1) {
                    beta = Math.max(bestvalue,beta);
                } else {
                    alpha = Math.min(bestvalue,alpha);
                }
                if((teban == 1 && bestvalue >= alpha) ||
                   (teban == -1 && bestvalue <= beta)) {
                    debug.EditNaibu(2,bestvalue,alpha,0,depth);
                    return bestvalue;
                }
            }
        }
        return bestvalue;
    }

    /**
     * Replays route from an even base into h, skipping moves whose bit (2<<i) is set in target. A
     * skipped move is replayed anyway when a later move j, not itself skipped, starts from its
     * destination.
     */
    private void RestructHashCode(HashCode h,int target,int depth) {
        // lteban flips before its first use, so move 0 is replayed for side +1, matching Start's
        // reversed board. Example: target 24 (2<<2 plus 2<<3) drops moves 2 and 3, but move 2 is
        // still replayed if a later move, not itself dropped, starts on move 2's destination.
        int lteban = -1,j;
        for(int i=0;i<depth;i++) {
            lteban *= -1;
            if((target & (2<<i)) != 0){
                j=i+2;
                while(j < depth && (BannData.NXY(route.te[i]) != BannData.OXY(route.te[j]) || (target & (2<<j)) != 0)) {
                    j++;
                }
                if(j == depth)
                    continue;
            }
            bann.ChangeHashCode(h,lteban,route.te[i],route.koma[i],route.tori[i]);
        }
    }

    /**
     * Adds the stored best move to sasite[depth] and returns false when it is legal and nonzero
     * and the stored value beats both this side's bound and value by more than 10, or when
     * ismakeonly is true; otherwise returns true. Example: teban 1, beta 100, value 120: a stored
     * 131 qualifies, 130 does not.
     */
    private boolean MakeSasiteFromHash(int teban,int ihash,int depth,int value,boolean ismakeonly) {

        int comp  = (teban == 1) ? best.beta : best.alpha;

        if(ismakeonly || ((teban == 1 && hash.evalvalue[ihash] > best.beta &&
                hash.evalvalue[ihash]*teban > comp*teban &&
                hash.evalvalue[ihash]*teban > (value + 10)*teban) ||
               (teban != 1 && hash.evalvalue[ihash]*teban > comp*teban &&
                hash.evalvalue[ihash]*teban > (value + 10)*teban)))   {
            int te;
            te = hash.bestte[ihash];
            if(te != 0){
                if(bann.IsEnable(teban,te,true)) {
                    sasite[depth].Add(te,hash.flag[ihash],0);
                    debug.EditNaibu(35, te, 0, 0, depth);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Searches the position after a null move (code 0) with a zero-width window: +1 sets beta to
     * alpha-1 and -1 sets alpha to beta+1. prob drops by 2, or by 3 when best.maxdepth exceeds 6.
     * The caller's local window is untouched, since Best copied it on entry.
     */
    private int NullMovePruning(int teban,double prob,int depth) {
        int value = 0,rec = 0;

        if(teban == -1) {
            best.alpha = best.beta+1;
        } else {
            best.beta = best.alpha-1;
        }
        if(this.best.maxdepth <= 6) {
            rec = 2;
        } else {
            rec = 3;
        }

        // Same tumi flag inheritance as a normal child in Best.
        best.tumi[depth+1] = best.tumi[depth];
        best.tumi[depth+1] = TumeSearch.RemoveFlagSearched(best.tumi[depth+1]);
        best.tumi[depth+1] = TumeSearch.RemoveFlagSearchedMyKing(best.tumi[depth+1]);
        best.tumi[depth+1] = TumeSearch.RemoveFlagNonLogSearch(best.tumi[depth+1]);
        best.tumi[depth+1] = TumeSearch.RemoveFlagSearchMyKing(best.tumi[depth+1]);

        bann.ResetUpdateKiki();

        // route is zeroed at this ply, so later plies see a null move here; IsLeaf and FirstMake
        // test for that.
        route.te[depth]    = 0;
        route.flag[depth]  = 0;
        route.koma[depth]  = 0;
        route.tori[depth]  = 0;

        bann.Susumeru(teban,0);

        debug.EditNaibu(0, 0, 0, 0, depth);

        value = Best(-teban,0,prob -rec,depth+1);

        bann.Modosu();

        debug.EditNaibu(5,0,value,0,depth);

        return value;
    }

    /**
     * Returns true only for a move below the root that has no 0x20 flag bit, has tori 0 in route
     * at this ply, and does not start where the move two plies back ended.
     */
    private boolean IsReduct(int te,int flag,int depth) {
        if((flag & 0x20) != 0)
            return false;
        if(route.tori[depth] != 0)
            return false;
        if(depth >= 2 && BannData.NXY(route.te[depth-2]) == BannData.OXY(route.te[depth]))
            return false;
        if(depth == 0)
            return false;

        return true;
    }
}
