/*
 * Sends HTTP POST requests and downloads files with HttpURLConnection, through one eagerly created
 * static instance. sendPost writes the request body when there is one, reads a 200 response as
 * text and returns it. downloadFile streams a 200 response into a temp file beside the target,
 * then renames the temp file onto the target. Both methods report every failure as null and
 * release their streams and connection in a finally block.
 */
package app.net;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import ad.tracking.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//基于HttpURLConnection的简单http工具：发送post请求和下载文件
public class HttpClient2 {
    public static final Logger logger = new Logger(HttpClient2.class);

    //单例
    public static final HttpClient2 instance = new HttpClient2();

    /**
     * Returns the shared static instance; nothing here stops callers from creating others with
     * new.
     */
    public static HttpClient2 getInstance() {
        return instance;
    }

    /**
     * 发送post请求
     * @param request 请求参数
     * @return 请求的结果，失败时返回null
     */
    @Nullable
    public String sendPost(HttpRequest request) {
        // A null request or empty url returns null without logging, unlike downloadFile.
        if (request == null||TextUtils.isEmpty(request.url)) {
            return null;
        }
        HttpURLConnection conn = null;
        OutputStream out = null;
        BufferedReader reader = null;
        InputStream in = null;

        try {
            logger.debug("request: "+request);
            URL url = new URL(request.url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Output is enabled only when a body exists; without one the POST is sent with no
            // body.
            if(request.getBody()!=null){
                conn.setDoInput(true);
                conn.setDoOutput(true);
                out = conn.getOutputStream();
                out.write(request.getBody());
                out .flush();
            }
            // Any other status, including other 2xx codes such as 201, skips the body and reaches
            // the final null return.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                // InputStreamReader without a charset decodes with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                char[] buffer = new char[1024];
                int count;
                // Each read fills at most 1024 chars; appending only count chars keeps stale chars
                // from the previous pass out of the result.
                while((count= reader.read(buffer))!=-1){
                    result.append(buffer, 0, count);
                }
                String res = result.toString();
                logger.debug("response: "+request.url+res);
                return res;
            }
        }catch (Exception e){
            // After logging, control falls through to the null return at the end.
            Logger.DEFAULT.log(e.getMessage(), e);
        }finally {
            //任一关闭失败时，后面的资源不再关闭
            try {
                if(out!=null){
                    out.close();
                }
                if(reader!=null){
                    reader.close();
                }
                if(in!=null){
                    in.close();
                }
                if(conn!=null){
                    conn.disconnect();
                }
            }catch (Exception e){
            }
        }
        return null;
    }

    /**
     * 从网络中下载文件
     * <br/>假如文件已经存在，会覆盖原文件
     * @param request  网络参数
     * @param destFile  目标文件路径
     * @return 成功时返回目标文件，失败时返回null
     */
    public File downloadFile(HttpRequest request, File destFile) {
        if(request==null||TextUtils.isEmpty(request.url)){
            logger.log("params is invalid",null);
            return null;
        }
        // A bare name such as "ad.zip" has no parent directory, so it is rejected here rather than
        // resolved against the working directory.
        File parent = destFile.getParentFile();
        if(parent==null){
            logger.log("cannot found parent dir from dest: "+destFile,null);
            return null;
        }
        if(!parent.exists()){
            boolean res = parent.mkdirs();
            if(!res){
                logger.log("make dirs error : "+parent.getAbsolutePath(),null);
                return null;
            }
        }
        //创建临时文件，和目标文件同一目录
        File tempFile = new File(parent,destFile.getName()+"temp");
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        BufferedInputStream bufInStream = null;
        FileOutputStream fileOutStream = null;
        try {
            //使用临时文件，如果文件只保存了一半，也不会影响原文件
            //临时文件不存在时创建
            if(!tempFile.exists()){
                boolean res = tempFile.createNewFile();
                if(!res){
                    logger.log("create temp file error: "+tempFile.getAbsolutePath(),null);
                    return null;
                }
            }
            URL url = new URL(request.url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            if(request.getBody()!=null){
                conn.setDoInput(true);
                conn.setDoOutput(true);
                out = conn.getOutputStream();
                out.write(request.getBody());
                out .flush();
            }
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                bufInStream = new BufferedInputStream(in);
            }else{
                // Non-200 responses return before the temp file is opened, so its existing
                // contents stay as they were.
                logger.log("response code error: "+responseCode,null);
                return null;
            }

            fileOutStream = new FileOutputStream(tempFile);
            // The buffer holds 200 KB per pass; the loop ends when read returns -1 at end of
            // stream.
            byte[] temp = new byte[1024*200];
            int size;
            while((size=bufInStream.read(temp))>0){
                fileOutStream.write(temp,0,size);
            }
            fileOutStream.flush();
        }catch (Exception e){
            Logger.DEFAULT.log(e.getMessage(), e);
            // Returning here skips the rename, so the target keeps its old contents and the
            // partial temp file stays on disk.
            return null;
        }finally {
            //任一关闭失败时，后面的资源不再关闭
            try {
                if(out!=null){
                    out.close();
                }
                if(fileOutStream!=null){
                    fileOutStream.close();
                }
                if(bufInStream!=null){
                    bufInStream.close();
                }
                if(in!=null){
                    in.close();
                }
                if(conn!=null){
                    conn.disconnect();
                }
            }catch (Exception e){
            }
        }
        //没问题的话，改成目标名称
        boolean res = tempFile.renameTo(destFile);
        // A failed rename returns null and leaves the downloaded data in the temp file.
        if(res){
            return destFile;
        }else{
            return null;
        }
    }
}
