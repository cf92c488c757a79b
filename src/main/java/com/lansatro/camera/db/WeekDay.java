/*
 * Holds up to three recording periods for one weekday, in quarter-hour slots, and turns them into
 * a schedule argument. getCmd drops empty periods, sorts the rest by start, merges overlaps and
 * formats what is left as "-week<day> a~b,…" or "-week<day> none".
 */
package com.lansaTro.camera.db;

public class WeekDay {
	private boolean checked = false;
	private int weekday,start1,start2,start3,to1,to2,to3;
	private String period1, period2, period3,cmd;
	public WeekDay(int weekday) {
		super();
		this.weekday = weekday;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	/**
	 * Example: periods 32~40 and 36~48 plus one empty period give starts {32,36,100} and ends
	 * {40,48,100}, with use 2. In the merge, 40 is at least 36 and below 48, so ends[0] becomes
	 * 48, the second period is cleared and use drops to 1. The result is "-week<day> 32~48".
	 */
	public String getCmd() {
		if (checked) {
			int[] starts={start1,start2,start3};
			int[] ends={to1,to2,to3};
			int use=3;
			// 空时段标记为 100
			for(int i=0;i<starts.length;i++){
				if(starts[i]==ends[i]){
					// 100 is above every slot from 0:00 to 24:00 (0 to 96), so a cleared period
					// sorts last.
					starts[i]=100;
					ends[i]=100;
					use--;
				}
			}
			int temp;
			// 按开始时间排序
			for(int i=0;i<starts.length-1;i++){
				for(int j=0;j<starts.length-1;j++){
					if(starts[j]>starts[j+1]){
						temp=starts[j];
						starts[j]=starts[j+1];
						starts[j+1]=temp;
						temp=ends[j];
						ends[j]=ends[j+1];
						ends[j+1]=temp;
					}
				}
			}
			// 合并重叠的时段
			for(int i=0;i<starts.length-1;i++){
				for(int j=i;j<ends.length-1;j++){
					// A period starting at or before ends[i] either extends it (first test) or
					// lies inside it (second test). In both cases it is cleared and counted out of
					// use.
					if(ends[i]>=starts[j+1]&&ends[i]<ends[j+1] && ends[i]!=100){
						ends[i]=ends[j+1];
						starts[j+1]=100;
						ends[j+1]=100;
						use--;
					}
					if(ends[i]>=starts[j+1]&&ends[i]>=ends[j+1] && ends[i]!=100){
						starts[j+1]=100;
						ends[j+1]=100;
						use--;
					}
				}
			}
			// A period merged away in the middle moves behind the ones left.
			for(int i=0;i<starts.length-1;i++){
				if(starts[i]==100){
					starts[i]=starts[i+1];ends[i]=ends[i+1];starts[i+1]=100;ends[i+1]=100;
				}
			}
			// use is the number of periods left after dropping empty ones and merging.
			switch (use) {
			case 0:{
				cmd = "-week" + weekday
						+ " none";
				 break; 
			}
			case 1:{
				cmd = "-week" + weekday
						+ " " + starts[0] +"~"+ends[0];
				break; 
			}
			case 2:{
				cmd = "-week" + weekday
						+ " " + starts[0] +"~"+ends[0]+","
						+starts[1] +"~"+ends[1];
				break; 
			}
			case 3:{
				cmd = "-week" + weekday
						+ " " + starts[0] +"~"+ends[0]+","
						+starts[1] +"~"+ends[1]+","
						+starts[2] +"~"+ends[2];
				break; 
			}
			default:
				break;
			}
			
		} else {
			// An unchecked day has no recording, whatever periods are set.
			cmd = "-week" + weekday + " none";
		}
		return cmd;
	}
	public int getWeekday() {
		return weekday;
	}
	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}
	public String getPeriod1() {
		return period1;
	}
	/**
	 * Converts times to quarter-hour slots; for example, 8:30 gives 8*4+30/15 = 34. The start and
	 * end are swapped if given in reverse, and a zero-length period leaves period1 null.
	 */
	public void setPeriod1(int hour,int min,int to_hour,int to_min) {
		start1=hour*4+min/15;
		to1=to_hour*4+to_min/15;
		if(start1>to1){
			int temp;temp=start1;start1=to1;to1=temp;
		}
		if (start1==to1) {
			period1 = null;
		} else
			period1 = start1+"~"+to1;
	}
	public String getPeriod2() {
		return period2;
	}
	public void setPeriod2(int hour,int min,int to_hour,int to_min) {
		start2=hour*4+min/15;
		to2=to_hour*4+to_min/15;
		if(start2>to2){
			int temp;temp=start2;start2=to2;to2=temp;
		}
		if (start2==to2) {
			period2 = null;
		} else
			period2 = start2+"~"+to2;
	}
	public String getPeriod3() {
		return period3;
	}
	public void setPeriod3(int hour,int min,int to_hour,int to_min) {
		start3=hour*4+min/15;
		to3=to_hour*4+to_min/15;
		if(start3>to3){
			int temp;temp=start3;start3=to3;to3=temp;
		}
		if (start3==to3) {
			period3 = null;
		} else
			period3 = start3+"~"+to3;
	}

}
