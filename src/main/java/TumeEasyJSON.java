/*
 * Serializable holder for up to 1000 problems as three parallel arrays sharing one index; count
 * starts at 0 and is left to callers.
 */
import java.io.Serializable;

///////////////////////////////////////////////簡単な詰めデータクラス////////////////////////////////////
/**
 * 簡単な詰め問題クラス
 */
class TumeEasyJSON implements Serializable {
	private static final long serialVersionUID = 6255752248513019027L;
	private static final int PROBLEM_NUM = 1000;
    public int count;
    public String[] problem;
    public int[] rate;
    public String[] comm;

	TumeEasyJSON(){
		count = 0;
    	problem = new String[PROBLEM_NUM];
    	rate = new int[PROBLEM_NUM];
    	comm = new String[PROBLEM_NUM];
    }
}
