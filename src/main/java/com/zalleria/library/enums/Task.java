/*
 * Enumerates the fixed interface requests, pairing each with a numeric ID, a display name, a full
 * endpoint URL built on one shared base, and an HttpMethod; the getters return these values
 * unchanged.
 */
package com.zalleria.library.enums;

public enum Task
{
    //1.登录
    LOGIN(1, "登录", "https://app.example/interface" + "/login", HttpMethod.POST),
    //2.注册
    REGIST(2, "注册", "https://app.example/interface" + "/register/doRegister", HttpMethod.POST),
    //3.获取验证码
    GET_CAPCHA(3, "获取验证码", "https://app.example/interface" + "/sendValidateCode", HttpMethod.POST),
    //4.获取会员信息
    GET_USER_INFO(4, "获取会员信息", "https://app.example/interface" + "/ucenter/findUser", HttpMethod.POST);



    /**
     * Every constant passes HttpMethod.POST; taskIDs run 1 to 4 in declaration order, but nothing
     * enforces that they are unique.
     */
    Task(int taskID, String taskName, String  url, HttpMethod type)
    {
        this.taskID = taskID;
        this.taskName = taskName;
        this.url = url;
        this.type = type;
    }

    private int taskID;
    private String taskName;
    private String url;
    private HttpMethod type;

    public int getTaskID()
    {
        return taskID;
    }

    public String getTaskName()
    {
        return taskName;
    }

    public String getUrl()
    {
        return url;
    }

    public HttpMethod getType() {
        return type;
    }
}
