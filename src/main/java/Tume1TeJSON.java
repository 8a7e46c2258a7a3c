/*
 * Serializable holder for up to 5000 problem strings; count starts at 0 and nothing here advances
 * it.
 */
import java.io.Serializable;

/**
 * 詰め問題データクラス
 */
class Tume1TeJSON implements Serializable {
	private static final long serialVersionUID = 6255752248513019027L;
	private static final int PROBLEM_NUM = 5000;
    public int count;
    public String[] problem;
	Tume1TeJSON(){
		count = 0;
    	problem = new String[PROBLEM_NUM];
    }
}
