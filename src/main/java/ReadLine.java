/*
 * Gives one read() over either a BufferedReader or a string split on \n; the reader wins when both
 * are given, and read returns null at the end or when neither was given.
 */
import java.io.BufferedReader;
import java.io.IOException;

class ReadLine{
	BufferedReader br;
	String data[];
	int pos;

	int type; //0:なし 1:ファイル 2:文字列

	//コンストラクタ
	ReadLine(BufferedReader br,String tmp){
		if(br != null){
			this.br = br;
			type = 1;
		}
		else if(tmp != null){
			type = 2;
			pos = 0;
			data = tmp.split("\n");
		}
	}

	//読み込みメソッド
	String read() throws IOException{
		if(type == 1)
			return br.readLine();
		else if(type == 2){
			if(pos < data.length)
				return data[pos++];
			else
				return null;
		}
		else
			return null;
	}
}
