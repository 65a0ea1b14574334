/*
 * Holds a CPU utilisation percentage behind a getter and setter, starting at 0.
 */
import java.util.Vector;

class CpuData
{
   private int       cpuId;
   private Vector    threadInCpu;
   private int       percentUtil=0;

   public CpuData(){

   }
   public void setCpuPercent(int percentUtil) {
	this.percentUtil=percentUtil;
   }
   public int getCpuPercent() {
	return percentUtil;
   }
}
