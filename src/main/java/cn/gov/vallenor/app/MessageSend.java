/*
 * Bridges a chat client to the app's web pages. main sends a plain text message, and
 * registerMessageListener installs a listener that turns each incoming text or image message into
 * JSON and hands it to a page script. The text or thumbnail is cut out of the body's string form,
 * wrapped in a msginfo with the sender and a type code, and serialized with Gson. The sender's
 * first two characters pick the target page. The listener stores its intermediate values in this
 * object's public fields, so they only ever hold the last handled message.
 */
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


    /**
     * Sends the text to the given recipient at once; the outcome of the send is not observed here.
     */
    public void main(String to, String text) {
        EMMessage message = EMMessage.createTxtSendMessage(to, text);
        //发送消息
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    public void registerMessageListener() {
        EMMessageListener messageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {

                // Messages in one batch are handled in order, each overwriting the shared fields.
                for (EMMessage message : messages) {
                    //收到消息
                    type = message.getBody().toString();
                    strstype = type.replace("\"", "");
                    // The body kind is the text before the first colon; e.g. for a body string
                    // txt:"hi" the quotes are stripped to txt:hi and the first three characters,
                    // txt, are kept.
                    strstype = strstype.substring(0, type.indexOf(":"));

                    if ("txt".equals(strstype)) {
                        // Type code 1 marks text and 0 marks an image for the page.
                        charttype = "1";
                        info = message.getBody().toString();
                        strs = info.replace("\"", "");
                        int startIndex = info.indexOf(":");
                        // Keeps everything after the first colon; for txt:"hi" the colon sits at
                        // index 3, so substring(4) of txt:hi yields hi.
                        strs = strs.substring(startIndex + 1);

                        username = message.getFrom();
                        strsto = username.replace("\"", "");
                        // The first two characters of the quote-free sender name choose the page
                        // below.
                        htmltype = strsto.substring(0, 2);
                        List<String> mylist = new ArrayList<String>();
                        msginfo mymsg = new msginfo();
                        mymsg.setFromUser(strsto);
                        mymsg.setType(charttype);
                        mymsg.setTxt(strs);
                        Gson gson = new Gson();
                        mylist.add(gson.toJson(mymsg));
                        // The list's toString wraps the single JSON object in square brackets,
                        // giving the text of a one-element array.
                        mycontent = mylist.toString();
                    } else if (type.contains("thumbnail:")) {
                        charttype = "0";
                        imgurl = message.getBody().toString();
                        strsimg = imgurl.replace("\"", "");
                        int imgurlIndex = imgurl.indexOf("thumbnail:");
                        // Adding 10 skips the label thumbnail: itself, keeping what follows it.
                        strsimg = strsimg.substring(imgurlIndex + 10);
                        username = message.getFrom();
                        strsto = username.replace("\"", "");
                        htmltype = strsto.substring(0, 2);
                        List<String> mylist = new ArrayList<String>();
                        msginfo mymsg = new msginfo();
                        mymsg.setFromUser(strsto);
                        mymsg.setType(charttype);
                        mymsg.setTxt(strsimg);
                        Gson gson = new Gson();
                        mylist.add(gson.toJson(mymsg));
                        mycontent = mylist.toString();

                    } else {
                        // 语音、文件、位置等消息没有缩略图，不传给页面
                        continue;
                    }
                    List<IWebview> iwebviews = SDK.obtainAllIWebview();
                    // Senders starting with ys go to doctorChat.html, all others to
                    // communication.html; a page's original URL must match exactly.
                    if (htmltype.equals("ys")) {
                        for (int i = 0; i < iwebviews.size(); i++) {
                            System.out.println(iwebviews.get(i).getOriginalUrl());
                            System.out.println("doctorChat.html");
                            if (iwebviews.get(i).getOriginalUrl().equals("doctorChat.html")) {

                                // The JSON is passed inside a single-quoted script argument to the
                                // page's receiveResult function.
                                iwebviews.get(i).executeScript("javascript:receiveResult('" + mycontent + "')");
                            }
                        }
                    } else {
                        for (int i = 0; i < iwebviews.size(); i++) {
                            System.out.println(iwebviews.get(i).getOriginalUrl());
                            System.out.println("communication.html");
                            if (iwebviews.get(i).getOriginalUrl().equals("communication.html")) {
                                iwebviews.get(i).executeScript("javascript:receiveResult('" + mycontent + "')");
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

        // Until this runs, incoming messages are not forwarded; the listener keeps writing to this
        // instance's fields.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

    }

}
