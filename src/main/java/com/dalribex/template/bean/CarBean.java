/*
 * Collects up to ten uploaded picture paths in fixed slots through setPic, so the object
 * serializes with keys pic1 to pic10.
 */
package com.dalribex.template.bean;

/**
 * 反馈上传的图片，按上传次序放入 pic1..pic10，以 json 提交（feedImgs）
 */
public class CarBean {
    private String pic1;
    private String pic2;
    private String pic3;
    private String pic4;
    private String pic5;
    private String pic6;
    private String pic7;
    private String pic8;
    private String pic9;
    private String pic10;

    /**
     * Only pic1 has a getter; the other slots are read only through reflection-based
     * serialization.
     */
    public String getPic1() {
        return pic1;
    }

    /**
     * @param pic   上传后服务器返回的相对路径
     * @param index 第几张（从1开始）
     */
    public void setPic(String pic, int index) {
        // The index selects the slot directly: setPic(path, 3) fills pic3, a second call with 3
        // overwrites it, and 0, negatives or anything above 10 are ignored.
        switch (index) {
            case 1:
                pic1 = pic;
                break;
            case 2:
                pic2 = pic;
                break;
            case 3:
                pic3 = pic;
                break;
            case 4:
                pic4 = pic;
                break;
            case 5:
                pic5 = pic;
                break;
            case 6:
                pic6 = pic;
                break;
            case 7:
                pic7 = pic;
                break;
            case 8:
                pic8 = pic;
                break;
            case 9:
                pic9 = pic;
                break;
            case 10:
                pic10 = pic;
                break;
            default:
                break;
        }
    }
}
