/*
 * Holds one log entry's text with the moment the entry was created.
 */
package net.drarilin.NuttyWorks.nuUltimate_Mounts.Storage;

import java.util.Date;

 class LogDetail{
 
    public Date logDateTime = new Date();
    public String logContent;
    
    public LogDetail(String logContent){
        this.logContent = logContent;
    }
 
}
