package cn.gov.vallenor.app;

import cn.gov.vallenor.app.util.msginfo;

import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;
import java.util.List;

public class MessageSend
{

    public String type;
    public String mycontent;
    public String charttype;
    public String info;
    public String strs;
    public String username;
    public String strsto;
    public String htmltype;
    public String imgurl;
    public String strsimg;
    public String strstype;


    public void main(String str1, String str2) {
        EMMessage message = EMMessage.createTxtSendMessage(str1, str2);
        //发送消息
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    public void registerMessageListener() {
        EMMessageListener messageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {

                for (EMMessage message : messages) {
                    //收到消息
                    MessageSend.this.type = message.getBody().toString();
                    MessageSend.this.strstype = MessageSend.this.type.replace("\"", "");
                    MessageSend.this.strstype = MessageSend.this.strstype.substring(0, MessageSend.this.type.indexOf(":"));

                    if ("txt".equals(MessageSend.this.strstype)) {
                        MessageSend.this.charttype = "1";
                        MessageSend.this.info = message.getBody().toString();
                        MessageSend.this.strs = MessageSend.this.info.replace("\"", "");
                        int startIndex = MessageSend.this.info.indexOf(":");
                        MessageSend.this.strs = MessageSend.this.strs.substring(startIndex + 1);

                        MessageSend.this.username = message.getFrom().toString();
                        MessageSend.this.strsto = MessageSend.this.username.replace("\"", "");
                        MessageSend.this.htmltype = MessageSend.this.strsto.substring(0, 2);
                        List<String> mylist = new ArrayList<String>();
                        msginfo mymsg = new msginfo();
                        mymsg.setFromUser(MessageSend.this.strsto);
                        mymsg.setType(MessageSend.this.charttype);
                        mymsg.setTxt(MessageSend.this.strs);
                        Gson gson = new Gson();
                        mylist.add(gson.toJson(mymsg));
                        MessageSend.this.mycontent = mylist.toString();
                    } else if (MessageSend.this.type.contains("thumbnail:")) {
                        MessageSend.this.charttype = "0";
                        MessageSend.this.imgurl = message.getBody().toString();
                        MessageSend.this.strsimg = MessageSend.this.imgurl.replace("\"", "");
                        int imgurlIndex = MessageSend.this.imgurl.indexOf("thumbnail:");
                        MessageSend.this.strsimg = MessageSend.this.strsimg.substring(imgurlIndex + 10);
                        MessageSend.this.username = message.getFrom().toString();
                        MessageSend.this.strsto = MessageSend.this.username.replace("\"", "");
                        MessageSend.this.htmltype = MessageSend.this.strsto.substring(0, 2);
                        List<String> mylist = new ArrayList<String>();
                        msginfo mymsg = new msginfo();
                        mymsg.setFromUser(MessageSend.this.strsto);
                        mymsg.setType(MessageSend.this.charttype);
                        mymsg.setTxt(MessageSend.this.strsimg);
                        Gson gson = new Gson();
                        mylist.add(gson.toJson(mymsg));
                        MessageSend.this.mycontent = mylist.toString();

                    } else {
                        // 语音、文件、位置等消息没有缩略图，不传给页面
                        continue;
                    }
                    List<IWebview> iwebviews = SDK.obtainAllIWebview();
                    if (MessageSend.this.htmltype.equals("ys")) {
                        for (int i = 0; i < iwebviews.size(); i++) {
                            System.out.println(iwebviews.get(i).getOriginalUrl());
                            System.out.println("doctorChat.html");
                            if (iwebviews.get(i).getOriginalUrl().equals("doctorChat.html")) {

                                iwebviews.get(i).executeScript("javascript:receiveResult('" + MessageSend.this.mycontent + "')");
                            }
                        }
                    } else {
                        for (int i = 0; i < iwebviews.size(); i++) {
                            System.out.println(iwebviews.get(i).getOriginalUrl());
                            System.out.println("communication.html");
                            if (iwebviews.get(i).getOriginalUrl().equals("communication.html")) {
                                iwebviews.get(i).executeScript("javascript:receiveResult('" + MessageSend.this.mycontent + "')");
                            }
                        }
                    }

                }
            }


            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                //收到透传消息
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
                //收到已读回执
            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {
                //收到已送达回执
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
                //消息被撤回
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                //消息状态变动
            }
        };

        EMClient.getInstance().chatManager().addMessageListener(messageListener);

    }

}
