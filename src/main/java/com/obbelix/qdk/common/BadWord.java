/*
 * Checks text against word lists read from badWord.txt, which PathUtil resolves and which holds
 * separate sections for forbidden and sensitive words. Every public method first calls
 * reloadIfModified, which re-reads the GBK-encoded file when its modification time is newer than
 * the last load and replaces both static lists. check returns the first forbidden word it finds.
 * checkAll builds a JSON-style summary of how often each listed word occurs, and the two accessors
 * return the current list objects.
 */
package com.obbelix.qdk.common;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.PathUtil;
import com.obbelix.qdk.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BadWord {
    private static final ILogger logger = LoggerFactory.getLogger(BadWord.class);
    private static final File wordFile = new File(PathUtil.getPathByRelpath("badWord.txt"));
    private static List forbidWords = new ArrayList();
    private static List sensitiveWords = new ArrayList();
    /**
     * Starts at 1 rather than 0 because File.lastModified returns 0 for a missing file, so a
     * missing file never triggers a reload.
     */
    private static long lastLoadedTime = 1;

    private static void reloadIfModified() {
        if (wordFile.lastModified() > lastLoadedTime) {
            synchronized (BadWord.class) {
                lastLoadedTime = wordFile.lastModified();
                // Both lists are emptied before the file is read and the timestamp is already
                // recorded. If reading fails, the lists stay empty until the file changes again.
                forbidWords.clear();
                sensitiveWords.clear();
                try {
                    List wordList = new ArrayList();
                    InputStreamReader inputStreamReader = new InputStreamReader(
                            new FileInputStream(wordFile), "GBK"); // 考虑到编码格式
                    BufferedReader bufferedReader = new BufferedReader(
                            inputStreamReader);
                    String lineTxt = null;
                    while ((lineTxt = bufferedReader.readLine()) != null) {
                        wordList.add(lineTxt);
                    }
                    inputStreamReader.close();
                    Map tmpMap = new HashMap();
                    List wordlist = new ArrayList();
                    String tag = null;
                    // A trimmed line equal to one of the two headers starts a new section, and any
                    // other non-blank line is added untrimmed as a word. Words before the first
                    // header join the first section, because the list is only saved and replaced
                    // once a tag exists. For example, the lines "x", header A, "y" give A → [x,
                    // y].
                    for (String line : (List<String>) wordList) {
                        if (StringUtil.isNotBlank(line)) {
                            boolean flag = false;
                            String text = line.trim();
                            if (text != null && ("[违禁词]".equals(text)
                                    || "[敏感词]".equals(text))) {
                                flag = true;
                            } else {
                                flag = false;
                            }
                            if (flag) {
                                if (StringUtil.isNotBlank(tag)) {
                                    tmpMap.put(tag, wordlist);
                                    wordlist = new ArrayList();
                                }
                                tag = line.trim();
                            } else {
                                wordlist.add(line);
                            }
                        }
                    }
                    // Saves the last section. In a file with no header the words go under a null
                    // key and both lists stay empty. A header that appears twice keeps only its
                    // later section.
                    tmpMap.put(tag, wordlist);
                    // If a section is missing from the file, its list stays as the emptied list
                    // from above.
                    if (tmpMap.get("[违禁词]") instanceof List) {
                        forbidWords = (List) tmpMap.get("[违禁词]");
                    }
                    if (tmpMap.get("[敏感词]") instanceof List) {
                        sensitiveWords = (List) tmpMap.get("[敏感词]");
                    }

                } catch (IOException e) {
                    logger.error(e);
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }
    }

    /**
     * 自定义检查过程
     * 
     * @param content
     *            字符串（必须为 String 类型，检测过程没有做其它类型的转换）
     * @return 有禁用词语时返回第一个禁用词语，无禁用词语返回 null
     */
    public static String check(String content) {
        if (StringUtil.isBlank(content)) {
            return null;
        }
        if (!wordFile.exists()) {
            return null;
        }
        reloadIfModified();
        // Plain substring search in file order: the first forbidden word found anywhere in content
        // is returned. For example, words [ab, b] on "xbab" give "ab".
        for (String badstr : (List<String>) forbidWords) {
            if (content.indexOf(badstr) >= 0) {
                return badstr;
            }
        }
        return null;
    }

    /**
     * 自定义检查过程
     * 
     * @param content
     *            字符串（必须为 String 类型，检测过程没有做其它类型的转换）
     * @return 含敏感词或禁用词语时返回各词语出现次数的 JSON 字符串，否则返回 null
     */
    public static String checkAll(String content) {
        boolean containWarn = false;
        boolean containError = false;
        if (StringUtil.isBlank(content)) {
            return null;
        }
        if (!wordFile.exists()) {
            return null;
        }
        reloadIfModified();
        // warnStr and errorStr are each started only when their list is non-empty, and each gets
        // one {"word":count} entry for every word found. The trailing comma is dropped only when
        // at least one word was found.
        StringBuilder warnStr = new StringBuilder();
        if (sensitiveWords.size() > 0) {
            warnStr.append("\"warn\"").append(":").append("[");
            for (String badword : (List<String>) sensitiveWords) {
                int num = 0;
                if ((num = countOccurrences(content, badword)) > 0) {
                    containWarn = true;
                    warnStr.append("{").append("\"").append(badword)
                            .append("\"").append(":").append(num).append("}")
                            .append(",");
                }
            }
            if (containWarn) {
                warnStr.deleteCharAt(warnStr.length() - 1);
            }
            warnStr.append("]");
        }
        StringBuilder errorStr = new StringBuilder();
        if (forbidWords.size() > 0) {
            errorStr.append("\"error\"").append(":").append("[");
            for (String badword : (List<String>) forbidWords) {
                int num = 0;
                if ((num = countOccurrences(content, badword)) > 0) {
                    containError = true;
                    errorStr.append("{").append("\"").append(badword)
                            .append("\"").append(":").append(num).append("}")
                            .append(",");
                }
            }
            if (containError) {
                errorStr.deleteCharAt(errorStr.length() - 1);
            }
            errorStr.append("]");
        }

        StringBuilder results = new StringBuilder();
        // Example: content "abab" with sensitive [a] and forbidden [b] gives
        // {"warn":[{"a":2}],"error":[{"b":2}]}. When only sensitive words are found, the comma
        // after warnStr is removed. When no word is found, the result is null even if the lists
        // are non-empty.
        if (containWarn || containError) {
            results.append("{");
            if (containWarn) {
                results.append(warnStr).append(",");
            }
            if (containError) {
                results.append(errorStr);
            }
            if (containWarn && !containError) {
                results.deleteCharAt(results.length() - 1);
            }
            results.append("}");
            return results.toString();
        }
        return null;
    }
    
    /**
     * Returns the live static list. A later reload empties this same list object and, when the
     * section is present, puts a new list in the field, so a reference kept by a caller can become
     * empty.
     */
    public static List forbidWordList() {
        reloadIfModified();
        return forbidWords;
    }

    public static List sensitiveWordList() {
        reloadIfModified();
        return sensitiveWords;
    }

    /**
     * Counts matches that do not overlap, because each search resumes after the previous match:
     * "aaaa" with "aa" gives 2, and "aaa" gives 1.
     */
    private static int countOccurrences(String source, String find) {
        int index = 0, count = 0;
        while ((index = source.indexOf(find, index)) >= 0) {
            index += find.length();
            count++;
        }
        return count;
    }
}
