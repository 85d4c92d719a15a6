/*
 * Holds the SOAP namespace and endpoint that ConnectInternet reads, plus a base address for image
 * files.
 */
package com.brivotra.minicourse.constant;

public class MyConstant {
    public static final String NAMESPACE = "http://ws.courses.example/";

    /**
     * 服务器地址
     */
    public static final String internetURL = "http://courses.example/platform/ServicePort?xsd=1";

    //图片文件URL
    public static final String imgURL = "http://courses.example/";

}
