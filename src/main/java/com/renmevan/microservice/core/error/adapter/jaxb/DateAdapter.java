/*
 * Maps a Date to and from a Long count of epoch milliseconds for JAXB, so a Date one second after
 * the epoch becomes 1000.
 */
package com.renmevan.microservice.core.error.adapter.jaxb;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DateAdapter extends XmlAdapter<Long, Date> {
    
    @Override
    public Date unmarshal(Long epochMilli) throws Exception {
        return new Date(epochMilli);
    }
    
    @Override
    public Long marshal(Date date) throws Exception {
        return date.getTime();
    }
}
