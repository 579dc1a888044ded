/*
 * Declares MyBatis statements, matched to mapped SQL by method name: key-based CRUD on history
 * rows, deletes by date or device, a count and an index-ranged page of TProfileRecord rows over a
 * time window, and lookups of a station, a reference id and AmrRead values.
 */
package com.syviren.mcs.dao;

import com.syviren.mcs.dto.AmSubStation;
import com.syviren.mcs.dto.MntSubHis;
import com.syviren.mcs.dto.TProfileRecord;
import com.syviren.model.AmrRead;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MntSubHisMapper {
    int deleteByPrimaryKey(MntSubHis record);

    void deleteByDate(String date);

    int deleteByDevice(@Param("deviceid") String strdeviceid, @Param("ft") String ft);

    int insert(MntSubHis record);

    int insertSelective(MntSubHis record);

    MntSubHis selectByPrimaryKey(MntSubHis key);

    int updateByPrimaryKeySelective(MntSubHis record);

    int updateByPrimaryKey(MntSubHis record);


    Short getCount(@Param("proid") String proid, @Param("starttime") String starttime, @Param("endtime") String endtime);
    List<TProfileRecord> getRecords(@Param("proid") String proid, @Param("starttime") String starttime,
            @Param("endtime") String endtime, @Param("startindex") Integer startindex, @Param("endindex") Integer endindex);
    AmSubStation gettransformerinfo(String transformerid);
    String getrefid(String strdeviceid);

    List<AmrRead> getitemvalue(@Param("datetime") String datetime, @Param("deviceid") String deviceid);
}
