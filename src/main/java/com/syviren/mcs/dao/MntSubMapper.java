/*
 * MyBatis mapper for MntSub rows by key or device, a TAmDevice listing bounded by short start and
 * end values, and runsql, which returns one gensql for its string argument.
 */
package com.syviren.mcs.dao;

import com.syviren.mcs.dto.MntSub;
import com.syviren.mcs.dto.TAmDevice;
import com.syviren.mcs.dto.gensql;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MntSubMapper {
    int deleteByPrimaryKey(MntSub key);

    int deleteByDevice(String deviceid);

    int insert(MntSub record);

    int insertSelective(MntSub record);

    MntSub selectByPrimaryKey(MntSub key);

    int updateByPrimaryKeySelective(MntSub record);

    int updateByPrimaryKey(MntSub record);

    List<TAmDevice> selectDeviceList(@Param("start") Short start, @Param("end") Short end);

    gensql runsql(String sql);
}
