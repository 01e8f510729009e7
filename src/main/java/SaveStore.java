/*
 * Keeps a singleton save of the unlocked level, a boolean flag and a 3x10 score table in one
 * record of an RMS record store. Data is written through ProtocolResponse and read back through
 * ProtocolRequest, both with command 0x2708, in this order: level, flag, then the scores row by
 * row. The constructor opens the store, loads it, and closes it. On a store with no records, load
 * writes the defaults instead. Each save reopens the store if needed, writes the record and closes
 * the store.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveStore {
	private static SaveStore instance;
	public static SaveStore getInstance()
	{
		if(instance==null)
		{
			instance=new SaveStore();
		}
		return instance;
	}
	private void load()
	{
		if(store==null)
			open();
		try
		{
			if(store.getNumRecords()==0)
			{
				save();
			}
			else{
				ProtocolRequest request= new ProtocolRequest();
				request.command=0x2708;
				byte[] recData=null;
				try {
					// Record id 1 is the id RMS gives the first record added to a new store, and
					// save only ever adds or overwrites that one record.
					recData = store.getRecord(1);
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
				ByteArrayInputStream bin= new ByteArrayInputStream(recData);
				request.receive(bin);
				// The reads must follow the same order and count as the writes in save; changing
				// the table size would misread data saved earlier.
				level=request.readInt();
				savedFlag=request.readBoolean();
				for(int i=0;i<scores.length;i++)
					for(int j=0;j<scores[i].length;j++)
						scores[i][j]=request.readInt();
			}
		} catch (RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
	}
	public String storeName="";
	private boolean savedFlag=false;
	public int level=1;
	public int[][] scores= new int[3][10];
	public RecordStore store=null;
	public SaveStore(){
		storeName="pihuat_abcd_1234_rms";
		open();
		load();
		close();
	}
	private void open()
	{
		try {
			store=RecordStore.openRecordStore(storeName,true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	private void close()
	{
		if (store!=null)
		{
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			store=null;
		}
	}
	public final void save()
	{
		ProtocolResponse response= new ProtocolResponse();
		response.command=0x2708;
		response.writeInt(level);
		response.writeBoolean(savedFlag);
		for(int i=0;i<scores.length;i++)
		{
			for(int j=0;j<scores[i].length;j++)
			{
				response.writeInt(scores[i][j]);
			}
		}
		byte[] data=response.getData();
		try {
			if(store==null)
			{
				open();
			}
			// On an empty store the record is added; otherwise record 1 is overwritten in place.
			if(store.getNumRecords()==0)
				store.addRecord(data,0,data.length);
			else{
				store.setRecord(1, data,0,data.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		close();
	}
	public final void setLevel(int newLevel)
	{
		// The level is clamped to the range 1 to 3 and saved only when it rises: setLevel(5) with
		// level 2 stores 3, while setLevel(1) changes nothing.
		if(newLevel>3)
			newLevel=3;
		if(newLevel<1)
			newLevel=1;
		if(level<newLevel)
		{
			level=newLevel;
			save();
		}
	}
	public final void addScore(int type,int score,int index)
	{
		// Each row holds five (score, index) pairs. Lower scores rank first, a score of 0 marks an
		// empty slot, and on a tie the larger index ranks first. The new pair starts at the last
		// slot and moves up past each pair it beats, shifting that pair down one place. The bottom
		// pair is dropped when the row is full. For example, adding (40,3) to (30,2),(50,1) gives
		// (30,2),(40,3),(50,1). type must be 0, 1 or 2.
		for(int i=scores[type].length-1;i>=0;i-=2)
		{
			if(scores[type][i-1]==0||score<scores[type][i-1]||(score==scores[type][i-1]&&index>scores[type][i]))
			{
				if(i!=scores[type].length-1)
				{
					scores[type][i+1]=scores[type][i-1];
					scores[type][i+2]=scores[type][i];
				}
				scores[type][i-1]=score;
				scores[type][i]=index;
			}
		}
		save();
	}
}
