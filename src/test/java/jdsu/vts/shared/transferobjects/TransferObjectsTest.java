/*
 * Checks how Jackson maps the transfer objects: the y1564 parameter document read into
 * Y1564Parameters, engine stream config written with only the sections that are set, rx results
 * read by their wire keys, and workflow state written in hyphenated form. The parameter checks use
 * the shared params helper, whose arguments are mode, layer, simulated flag, duration and engine B
 * address.
 */
package jdsu.vts.shared.transferobjects;

import static com.torlanix.ms.sequencer.TestSupport.json;
import static com.torlanix.ms.sequencer.TestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class TransferObjectsTest {

	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	public void parameterDocumentReadsEveryValue() throws Exception {
		Y1564Parameters params = mapper.readValue(params("sequential-bidirectional", "L3", true, 30, "127.0.0.2"),
				Y1564Parameters.class);
		Y1564GlobalParameters global = params.getY1564Parameters();
		assertEquals(Y1564GlobalParameters.Mode.SEQUENTIAL_BIDIRECTIONAL, global.getMode());
		assertEquals(Y1564GlobalParameters.Layer.L3, global.getLayer());
		assertTrue(global.isSimulated());
		assertFalse(global.shouldSuppressLoopCommands());
		assertEquals(30, global.getDuration());
		EngineInfo engineB = params.getEngineB();
		// Besides the address, engine B's test IP, mask, gateway and port 27080 come from the
		// document.
		assertEquals("127.0.0.2 198.51.100.20 255.255.255.0 198.51.100.1 27080", engineB.getAddress() + " "
				+ engineB.getTestIp() + " " + engineB.getTestSubnetMask() + " " + engineB.getTestGateway() + " " + engineB.getPort());
		Y1564StreamConfig first = params.getStreams().get(0);
		// The empty slot between PRBS and 0 is the first stream's blank destination IP.
		assertEquals("100 50 64 L2_MBPS PRBS  0 64", first.getBandwidthA() + " " + first.getBandwidthB() + " "
				+ first.getFrameSize() + " " + first.getUnitConvention() + " " + first.getPayload() + " "
				+ first.getDestinationIp() + " " + first.getTos() + " " + first.getTtl());
		Y1564L2StreamConfig l2 = first.getL2Config();
		// The double space is the first stream's empty destination MAC.
		assertEquals("vlan  dix 2048 100", l2.getTagging() + " " + l2.getDestinationMac() + " " + l2.getFrameType()
				+ " " + l2.getEtherType() + " " + l2.getVlan().getId());
		assertEquals(PayloadType.FILL_BYTE, params.getStreams().get(1).getPayload());

		// An unknown mode reads as null rather than failing the parse.
		assertNull(mapper.readValue(json("{'y1564':{'mode':'sideways'}}"), Y1564Parameters.class).getY1564Parameters().getMode());
	}

	@Test
	public void engineStreamConfigWritesOnlyItsSections() throws Exception {
		EngineStreamConfig config = new EngineStreamConfig();
		EngineL2StreamConfig l2 = new EngineL2StreamConfig();
		// Lower-case strings map to enum constants written as VLAN and IEEE_802_3.
		l2.setTagging(EngineL2StreamConfig.Tagging.fromString("vlan"));
		l2.setFrameType(EngineL2StreamConfig.FrameType.fromString("802.3"));
		config.setLayer2Config(l2);
		config.setLayer2Filters(new EngineL2StreamFilter());
		config.setVlanConfig(mapper.readValue(json("{'id':7,'priority':2}"), EngineVLANStreamConfig.class));
		config.setVlanFilter(new EngineVLANStreamFilter());
		config.setBandwidth(1000);
		config.setPayload(EngineStreamConfig.PayloadType.PAYL_FILL);
		String written = mapper.writeValueAsString(config);
		// Only the six sections that were set are written; keys are sorted so order does not
		// matter.
		assertEquals("[bandwidth, l2, l2_filter, payload, vlan, vlan_filter]", sortedKeys(written));
		assertTrue(written.contains(json("'tagging':'VLAN'")) && written.contains(json("'frame_type':'IEEE_802_3'")));
		assertTrue(written.contains(json("'vlan':{'id':7,'priority':2}")));
		// An unknown tagging string yields null.
		assertNull(EngineL2StreamConfig.Tagging.fromString("stacked"));
	}

	/**
	 * Collects the top-level field names of the JSON and sorts them.
	 */
	private String sortedKeys(String written) throws Exception {
		java.util.List<String> keys = new java.util.ArrayList<String>();
		mapper.readTree(written).getFieldNames().forEachRemaining(keys::add);
		java.util.Collections.sort(keys);
		return keys.toString();
	}

	@Test
	public void rxResultsReadByKeysSkippingUnknown() throws Exception {
		// jitter is not mapped and is skipped without error.
		EngineStreamRxResults rx = mapper.readValue(json("{'frame_count':12,'byte_count':768,'l2_mbps_avg':9.5,"
				+ "'oos_packet_count':3,'lost_pkt_count_cur':1,'rtd_max':0.25,'jitter':4}"), EngineStreamRxResults.class);
		// lost_pkt_count_cur reads as a double, so 1 shows as 1.0.
		assertEquals("12 768 9.5 3 1.0 0.25", rx.getFrameCount() + " " + rx.getByteCount() + " " + rx.getL2MbpsAverage()
				+ " " + rx.getOosPacketCount() + " " + rx.getLostPacketCountCur() + " " + rx.getRtdMax());
	}

	@Test
	public void workflowStateWritesHyphenatedStateAndLeavesOutUnset() throws Exception {
		WorkflowState state = new WorkflowState();
		state.setId("w");
		state.setState(WorkflowState.State.FAILED_TO_INITIALIZE);
		// The enum is written in lower case with hyphens, and the unset error message is left out.
		assertEquals(json("{'state':'failed-to-initialize','id':'w'}"), mapper.writeValueAsString(state));
		state.setErrorMessage("no engine");
		// Once set, the message is written under failure-reason.
		assertTrue(mapper.writeValueAsString(state).contains(json("'failure-reason':'no engine'")));
	}
}
