package com.lansaTro.camera.db;

/**
 * One weekday's schedule of up to three periods, counted in 15-minute slots from 0 to 96.
 */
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
	public String getCmd() {
		if (checked) {
			int[] s={start1,start2,start3};
			int[] t={to1,to2,to3};
			// use counts the non-empty periods. Empty ones become 100, above the maximum slot of
			// 96, so sorting pushes them to the end.
			int use=3;
			// 空时段标记为 100
			for(int i=0;i<s.length;i++){
				if(s[i]==t[i]){
					s[i]=100;
					t[i]=100;
					use--;
				}
			}
			int temp;
			// 按开始时间排序
			for(int i=0;i<s.length-1;i++){
				for(int j=0;j<s.length-1;j++){
					if(s[j]>s[j+1]){
						temp=s[j];
						s[j]=s[j+1];
						s[j+1]=temp;
						temp=t[j];
						t[j]=t[j+1];
						t[j+1]=temp;
					}
				}
			}
			// 合并重叠的时段
			for(int i=0;i<s.length-1;i++){
				for(int j=i;j<t.length-1;j++){
					if(t[i]>=s[j+1]&&t[i]<t[j+1] && t[i]!=100){
						t[i]=t[j+1];
						s[j+1]=100;
						t[j+1]=100;
						use--;
					}
					if(t[i]>=s[j+1]&&t[i]>=t[j+1] && t[i]!=100){
						s[j+1]=100;
						t[j+1]=100;
						use--;
					}
				}
			}
			// A period merged away in the middle moves behind the ones left.
			for(int i=0;i<s.length-1;i++){
				if(s[i]==100){
					s[i]=s[i+1];t[i]=t[i+1];s[i+1]=100;t[i+1]=100;
				}
			}
			switch (use) {
			case 0:{
				cmd = "-week" + weekday
						+ " none";
				 break; 
			}
			case 1:{
				cmd = "-week" + weekday
						+ " " + s[0] +"~"+t[0];
				break; 
			}
			case 2:{
				cmd = "-week" + weekday
						+ " " + s[0] +"~"+t[0]+","
						+s[1] +"~"+t[1];
				break; 
			}
			case 3:{
				cmd = "-week" + weekday
						+ " " + s[0] +"~"+t[0]+","
						+s[1] +"~"+t[1]+","
						+s[2] +"~"+t[2];
				break; 
			}
			default:
				break;
			}
			
		} else {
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
	public void setPeriod1(int hour,int min,int to_hour,int to_min) {
		// slot = hour*4 + min/15, so 8:40 gives 32+2 = 34. Reversed ends are swapped, and equal
		// ends leave period1 null.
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
