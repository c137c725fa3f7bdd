/*
 * Splits an ordered list of track points into separate downhill runs by watching altitude. Points
 * arrive through addPoint or setTrackPoints, typically on the shared instance from getInstance,
 * which also reloads the altitude threshold. getCircleTracks or getCircleTracks3 then walks the
 * list once, tags the points inside each run with its run number, copies each visited point into
 * the analysis list and returns one Track per run. skiStatus is rewritten at each point, so
 * afterwards it describes the last one.
 */
package cn.zaldanix.ski.core;

import android.content.Context;

import cn.zaldanix.ski.common.PreferenceUtils;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.model.TrackPoint;
import cn.zaldanix.ski.utils.Ut;

import java.util.ArrayList;
import java.util.List;

public class CircleAnalysis {
	private List<TrackPoint> mTrackPoints = new ArrayList<TrackPoint>();
	private List<TrackPoint> mAnalysisPoints = new ArrayList<TrackPoint>();
	private static CircleAnalysis circleAnalysis=new CircleAnalysis();
	private int downTimes2Sliding=0;
	private int upTimes2Stop=0;
	/**
	 * A run that closes with this many points or fewer is dropped, but a run still open when the
	 * list ends is returned whatever its size.
	 */
	private static final int minAllowance=10;
	/**
	 * Altitude change, in getAlt units, that opens or closes a run; it is static, so getInstance
	 * reloading it affects every instance.
	 */
	private static int thresholdAlt=20;
	private static final int thresholdSpeed=0;//km/h
	private SkiStatus skiStatus=SkiStatus.NOTSTART;
	private CircleAnalysis(){}
	public enum SkiStatus{
		NOTSTART,SKING,SLIDING,STOP
	}
	public CircleAnalysis(List<TrackPoint> _TrackPoint){
		mTrackPoints=_TrackPoint;
	}
	public List<TrackPoint> getTrackPoints(){
		return mTrackPoints;
	}
	public TrackPoint getFirstPoint(){
		return this.mTrackPoints.get(0);
	}
	public TrackPoint getLastPoint(){
		return this.mTrackPoints.get(mTrackPoints.size()-1);
	}
	public void clearTrackPoints(){
		this.mTrackPoints.clear();
	}
	public void addPoint(TrackPoint point){
		mTrackPoints.add(point);
	}
	/**
	 * Every caller gets the same object and the same point lists. The altitude threshold is taken
	 * from the stored preference, 20 when none is stored.
	 */
	public static CircleAnalysis getInstance(Context ctx){
		thresholdAlt=PreferenceUtils.getCodePreferences(ctx).getInt(PreferenceUtils.THRESHOLDALT, 20);
		return circleAnalysis;
	}
	public SkiStatus getSkiStatus(){
		return this.skiStatus;
	}
	public List<TrackPoint> getAnalysisPoints(){
		return mAnalysisPoints;
	}
	/**
	 * 断点滑雪判断，根据海拔的变化
	 */
	public List<Track> getCircleTracks(){
		mAnalysisPoints=new ArrayList<TrackPoint>();
		List<Track> CircleTracks=new ArrayList<Track>();
		TrackPoint lastpt=null;
		Track mTrack;
		List<TrackPoint> _trackPoints=null;
		boolean isSliding=false;
		int CircleNum=0;
		double minAlt=Double.MAX_VALUE;
		double maxAlt=Double.MIN_VALUE;
		double dropMinAlt=Double.MAX_VALUE;
		double dropMaxAlt=Double.MIN_VALUE;
		double riseMinAlt=Double.MAX_VALUE;
		// The first point is not counted here because these updates run only once lastpt is set,
		// so the second point becomes the first peak.
		double riseMaxAlt=-Double.MAX_VALUE;
		for(TrackPoint currentpt:mTrackPoints){
			currentpt.setCircleid(0);
			skiStatus=SkiStatus.SKING;
			if(lastpt==null){
				minAlt=currentpt.getAlt();
				maxAlt=currentpt.getAlt();
			}
			if(lastpt!=null){
				if(currentpt.getAlt()>maxAlt){
					maxAlt=currentpt.getAlt();
				}
				if(currentpt.getAlt()<minAlt){
					minAlt=currentpt.getAlt();
				}
				
				if(currentpt.getAlt()>riseMaxAlt){
					riseMaxAlt=currentpt.getAlt();
				}
				if(currentpt.getAlt()<riseMinAlt){
					riseMinAlt=currentpt.getAlt();
				}
				
				if(!isSliding){
					// 从最高点下降超过阈值，开始滑行
					if(riseMaxAlt-currentpt.getAlt()>thresholdAlt){
						skiStatus=SkiStatus.SLIDING;
						// Numbers also count runs later dropped as too short, so returned runs can
						// skip numbers.
						CircleNum++;
						Ut.dd("CircleNum="+CircleNum);
						isSliding=true;
						_trackPoints=new ArrayList<TrackPoint>();
						_trackPoints.add(lastpt);
						_trackPoints.add(currentpt);
						dropMinAlt=currentpt.getAlt();
						dropMaxAlt=currentpt.getAlt();
					}
				}else{
					if(currentpt.getAlt()>dropMaxAlt){
						dropMaxAlt=currentpt.getAlt();
					}
					if(currentpt.getAlt()<dropMinAlt){
						dropMinAlt=currentpt.getAlt();
					}
					// 从最低点回升超过阈值，滑行结束
					if(currentpt.getAlt()-dropMinAlt>thresholdAlt){
						if(_trackPoints.size()<=minAllowance){
							isSliding=false;
							_trackPoints=null;
							skiStatus=SkiStatus.STOP;
						}else{
							skiStatus=SkiStatus.STOP;
							isSliding=false;
							mTrack=new Track();
							mTrack.setPoints(_trackPoints);
							CircleTracks.add(mTrack);
							_trackPoints=null;
						}
						// Peak and low restart at the ending point so the next run is measured
						// from here, not from an older, higher point.
						riseMaxAlt=currentpt.getAlt();
						riseMinAlt=currentpt.getAlt();
					}else{
						currentpt.setCircleid(CircleNum);
						_trackPoints.add(currentpt);
					}
				}
			}
			lastpt=currentpt;
			mAnalysisPoints.add(currentpt);
		}
		if(_trackPoints!=null){
			mTrack=new Track();
			mTrack.setPoints(_trackPoints);
			CircleTracks.add(mTrack);
		}
		return CircleTracks;
	}
	/**
	 * 根据相邻两点的海拔变化和速度判断滑行的开始和结束
	 */
	public List<Track> getCircleTracks3(){
		List<Track> CircleTracks=new ArrayList<Track>();
		TrackPoint lastpt=null;
		Track mTrack;
		List<TrackPoint> _trackPoints=null;
		boolean isSliding=false;
		int CircleNum=0;
		for(TrackPoint currentpt:mTrackPoints){
			currentpt.setCircleid(0);
			skiStatus=SkiStatus.SKING;
			if(lastpt!=null){
				if(!isSliding){
					// Only neighbouring points are compared here: a run opens when one step drops
					// more than the threshold while speed, converted from m/s to km/h, is above
					// thresholdSpeed.
					if(lastpt.getAlt()-currentpt.getAlt()>thresholdAlt&&currentpt.getSpeed()*3.6>thresholdSpeed){//海拔
						skiStatus=SkiStatus.SLIDING;
						CircleNum++;
						Ut.dd("CircleNum="+CircleNum);
						isSliding=true;
						_trackPoints=new ArrayList<TrackPoint>();
						_trackPoints.add(lastpt);
						_trackPoints.add(currentpt);
					}
				}else{
					// The run ends on a single step that climbs more than the threshold, or on a
					// point whose speed is zero or less.
					if((Math.abs(lastpt.getAlt()-currentpt.getAlt())>thresholdAlt&&lastpt.getAlt()-currentpt.getAlt()<0)||currentpt.getSpeed()*3.6<=thresholdSpeed){//海拔
						if(_trackPoints.size()<=minAllowance){
							isSliding=false;
							_trackPoints=null;
							skiStatus=SkiStatus.STOP;
						}else{
							skiStatus=SkiStatus.STOP;
							isSliding=false;
							mTrack=new Track();
							mTrack.setPoints(_trackPoints);
							CircleTracks.add(mTrack);
							_trackPoints=null;
						}
					}else{
						currentpt.setCircleid(CircleNum);
						_trackPoints.add(currentpt);
					}
				}
			}
			lastpt=currentpt;
			mAnalysisPoints.add(currentpt);
		}
		if(_trackPoints!=null){
			mTrack=new Track();
			mTrack.setPoints(_trackPoints);
			CircleTracks.add(mTrack);
		}
		return CircleTracks;
	}
	
	
	public List<TrackPoint> getmTrackPoints() {
		return mTrackPoints;
	}
	public void setTrackPoints(List<TrackPoint> mTrackPoint) {
		this.mTrackPoints = mTrackPoint;
	}
}
