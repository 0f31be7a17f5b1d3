/*
 * Builds a flat list of tree nodes for a directory by browsing it through a JNDI file-system
 * context, then works out the drawing shape of each node. The constructor sets the depth limit and
 * the show flags, opens a context on the root path, and calls listNodes, which recurses into
 * subdirectories. A directory is added before its children, so each node's descendants follow it
 * in the list. Ids are dotted paths of 1-based sibling counters, such as "2.1". Id lookups scan
 * the list in order, and initNodeSpaceForPrint runs on the list once it is built.
 */
package cn.obbelix.qdk.file;

import cn.obbelix.qdk.html.tree.TreeNodeDTO;
import cn.obbelix.qdk.util.ArrayMapStringNameDTO;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * 用于保存文件节点列表队
 */
public class FileNodeListDTO extends ArrayMapStringNameDTO {
    private int maxDepth;
    private boolean showFiles;       //true 表示显示文件
    private boolean showDirectories; //true 表示显示文件夹

    public FileNodeListDTO(String rootFile,boolean showDirectories,boolean showFiles,int maxDepth){
        super();
        this.maxDepth = maxDepth;
        // A depth of zero or less means no limit in practice and becomes 999.
        if(this.maxDepth<=0){
            this.maxDepth=999;
        }
        this.showFiles = showFiles;
        this.showDirectories = showDirectories;

        // When only files are shown, directories are skipped, so the listing never goes below the
        // root.
        if(!showDirectories && showFiles){
            this.maxDepth=1;
        }

        Hashtable env = new Hashtable();
        // Any failure, such as a bad path or a missing context factory, is swallowed and leaves
        // the list empty or partly filled.
        try{
            rootFile = FileUtil.fileNameToUriPath(rootFile);
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
            env.put(Context.PROVIDER_URL, rootFile);
            Context ctx = new InitialContext(env);
            // An empty name lists the root context itself, with no parent id, at depth 1.
            this.listNodes(ctx,"","",1);
            ctx.close();
        }catch(Exception e){
        }
    }

    /**
     * Returns how many nodes were added at this level, or 0 when the depth limit is passed or the
     * listing throws, even if some nodes were already added.
     */
    private int listNodes(Context ctx,String rootname,String upLevelNodeId,int currentDepth){
        if(currentDepth>maxDepth) return 0;
        try{
            int therenumber=0;
            NamingEnumeration list = ctx.list(rootname);
            while (list.hasMore()) {
                NameClassPair nc = (NameClassPair) list.next();
                TreeNodeDTO nodedto = new TreeNodeDTO();
                nodedto.setLabel(nc.getName());
                String strId = "";
                // Top-level ids have no prefix, and nested ids add the parent id and a dot.
                if(upLevelNodeId== ""){
                    strId = "";
                }else{
                    strId = upLevelNodeId+".";
                }
                nodedto.setLevel(currentDepth);
                // The value is the path from the root with a leading slash, e.g. "/src" at depth 1
                // and "/src/A.java" at depth 2.
                nodedto.setValue(rootname+"/"+nc.getName());
                // The provider reports a subdirectory with the class name javax.naming.Context.
                if(nc.getClassName().equalsIgnoreCase("javax.naming.Context")){
                    if(!showDirectories && showFiles){
                      //这时不显示文件夹
                    }else{
                        // The counter grows only for shown nodes, so sibling ids run on without
                        // gaps.
                        therenumber++;
                        nodedto.setId(strId+therenumber);
                        nodedto.setNodeIcon("dir");// 文件夹图标
                        nodedto.setDirectory(true);
                        this.add(nodedto);
                        int eachnodenumber = 0;
                        if(currentDepth+1 <= this.maxDepth){
                            eachnodenumber = listNodes(ctx,rootname+"/"+nc.getName(),strId+therenumber,currentDepth+1);
                            // A directory with at least one shown child is marked as not an end
                            // node, and otherwise keeps its default.
                            if(eachnodenumber>0){
                                nodedto.setEndNode(false);  //设置为非尾节点
                            }
                        }
                    }
                }else{
                        if(showDirectories && !showFiles){
                            //这时不显示文件
                        }else{
                            therenumber++;
                            nodedto.setId(strId+therenumber);
                            String itemName = nc.getName();
                            // The icon is the extension with its dot, e.g. "a.txt" gives ".txt",
                            // while "Makefile" gives "fil".
                            int potpos = itemName.lastIndexOf(".");
                            if(potpos>=0){
                                nodedto.setNodeIcon(itemName.substring(potpos));
                            }else{
                                nodedto.setNodeIcon("fil");// 无后缀文件图标
                            }
                            nodedto.setDirectory(false);
                            this.add(nodedto);
                        }
                }
            }
            return therenumber;
        }catch(NamingException e){
        }
        return 0;
    }

    public TreeNodeDTO getNode(int itemid){
        if(itemid<0) return null;
        TreeNodeDTO node = (TreeNodeDTO)this.get(itemid);
        return node;
    }
    /**
     * If no id matches, this returns the last node in the list, or null when the list is empty.
     */
    public TreeNodeDTO getNode(String itemid){
        TreeNodeDTO node = null;
        for(int i=0;i<this.size();i++){
            node = (TreeNodeDTO)this.get(i);
            if(node.getId().equals(itemid)){
                break;
            }
        }
        return node;
    }

    /**
     * Gives the list index of the matching node, or -1 when none matches.
     */
    public int getNodeArrayId(String itemid){
        for(int i=0;i<this.size();i++){
            TreeNodeDTO node = (TreeNodeDTO)this.get(i);
            if(node.getId().equals(itemid)){
                return i;
            }
        }
        return -1;
    }


    public boolean hasNodeId(String id){
        for(int i=0;i<this.size();i++){
            TreeNodeDTO node = (TreeNodeDTO)this.get(i);
            if(node.getId().equals(id)){
                return true;
            }
        }
        return false;
    }

    /**
     * 设置节点空间图的形状
     */
    public void initNodeSpaceForPrint(){
        // Goes from the end of the list to the start and gives each node the node picture at its
        // own level.
        for(int i=this.size()-1;i>=0;i--){
            TreeNodeDTO node = this.getNode(i);
            if(node==null) continue;
            node.setDispSpace(node.getLevel(),TreeNodeDTO.NodePic);
            String downid = node.getSmallerBrotherIdStr();
            if(downid!=null){
                int downIdx = this.getNodeArrayId(downid);
                if(downIdx>=0){
                    //需要变形的点
                    for(int j=i-1;j>downIdx;j--){
                        TreeNodeDTO downnode = this.getNode(j);
                        downnode.setDispSpace(node.getLevel(),TreeNodeDTO.DownPic);
                    }
                }
            }
        }
    }
    /**
     * Demo run on a fixed path with no depth limit, showing both files and directories. It reads
     * each end flag without printing it.
     */
    public static void main(String[] args){
        FileNodeListDTO tree = new FileNodeListDTO("c:/pb65",true,true,0);
        tree.initNodeSpaceForPrint();
        for(int i=0;i<tree.size();i++){
            TreeNodeDTO node = (TreeNodeDTO)tree.get(i);
            boolean iseend = node.isEndNode();
        }
    }


}
