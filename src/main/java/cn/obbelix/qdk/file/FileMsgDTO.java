/*
 * Holds display details of one file or folder: name, hidden flag, last-modified text, and a size
 * text for files only. The constructor fills them from a File, the setters can change them later,
 * and getFileType and getFileIconName derive a lowercase extension and an icon file name from the
 * name.
 */
package cn.obbelix.qdk.file;

import cn.obbelix.qdk.util.DateUtil;

import java.io.File;
import java.util.Date;

public class FileMsgDTO {
    public boolean directory=false;  // 是否是文件夹
    public String name;      //名称
    public String size = "";    //大小
    public String lastUpdate; //更新时间
    public boolean hidden=false;  //是否隐藏


    /**
     * 返回文件名后缀
     * @return 文件类型
     */
    public String getFileType(){
        // The extension is taken after the last dot and lowercased, so "a.TXT" gives "txt"; pot>0
        // means a name starting with its only dot, such as ".profile", gives "file", and "name."
        // gives "".
        if(directory) return "dir";
        int pot = name.lastIndexOf(".");
        if(pot>0){
            return name.substring(pot+1).toLowerCase();
        }
        return "file";
    }

    /**
     * 根据后缀名返回图片名
     * @return 图片名
     */
    public String getFileIconName(){
        // For example a folder gives "dir.jpg" and "a.TXT" gives "txt.jpg".
        String ftype = this.getFileType();
        return ftype+".jpg";
    }


    /**
     * 根据文件初始化文件信息
     */
    public FileMsgDTO(File whichFile){

        try{
            // For a missing file the constructor stops here, leaving name and lastUpdate null,
            // size "" and both flags false.
            if(!whichFile.exists()) return;
            //文件或文件夹名称
            name = whichFile.getName();
            this.hidden = whichFile.isHidden();
            //最后修改时间
            long dateLong=whichFile.lastModified();
            lastUpdate=DateUtil.yyyymmddHHMMssSSS_23(new Date(dateLong));

            // Only files get a size text; folders keep the empty default.
            if(whichFile.isDirectory()){
                directory = true;
                return;
            }else{
                directory = false;
                size = FileUtil.fileSizeText(whichFile.length());
                return;
            }


        }catch(Exception ex){
            return;
        }
    }


    public void setDirectory(boolean val){
        directory=val;
    }
    public boolean isDirectory(){
        return directory;
    }
    public void setName(String val){
        name=val;
    }
    public String getName(){
        return name;
    }
    public void setSize(String cut){
        size=cut;
    }
    public String getSize(){
        return size;
    }
    public void setLastUpdate(String val){
        lastUpdate = val;
    }
    public String getLastUpdate(){
        return lastUpdate;
    }

    public void setHidden(boolean val){
        hidden=val;
    }
    public boolean isHidden(){
        return hidden;
    }
}
